package com.jalrorex.data.network.adapters

import com.jalrorex.data.common.CashPaymentDataModelV2
import com.jalrorex.data.common.CreditCardPaymentDataModelV2
import com.jalrorex.data.common.PaymentDataModelV2
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Moshi Adapter that Moshi uses when it sees a PaymentDataModelV2 field
 * When serializing, this factory will generate the correct json adapter based on the sub class type (eg: cash, credit card, etc)
 * When deserializing, this factory always returns null
 */
class PaymentDataModelV2Factory : JsonAdapter<PaymentDataModelV2>(), KoinComponent {
    /**
     * Resolved lazily so the Moshi instance is fetched from Koin on first use, not at
     * construction.
     */
    val moshi by lazy { get<Moshi>() }

    @FromJson
    override fun fromJson(reader: JsonReader): PaymentDataModelV2? = null

    @ToJson
    override fun toJson(writer: JsonWriter, paymentDataModelV2: PaymentDataModelV2?) {
        // Each subtype is written with its own adapter so its specific fields are kept; asking
        // Moshi for the base type here would lead back to this adapter.
        when (paymentDataModelV2) {
            is CreditCardPaymentDataModelV2 -> moshi.adapter(CreditCardPaymentDataModelV2::class.java).toJson(
                writer,
                paymentDataModelV2
            )

            is CashPaymentDataModelV2 -> moshi.adapter(CashPaymentDataModelV2::class.java)
                .toJson(writer, paymentDataModelV2)

            // A null payment is written as JSON null rather than being left out.
            null -> writer.nullValue()
        }
    }

    inline fun <reified T : Any> Moshi.toJson(
        writer: JsonWriter,
        o: T
    ) = this.adapter(T::class.java).toJson(writer, o)
}
