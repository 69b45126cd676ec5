/*
 * Converts TransactionSaleRequestV2 to and from a JSON object with the keys receipt, user_events,
 * card and cash, passing each value to a delegate adapter taken from the Moshi instance at
 * construction. fromJson reads each field into a local and records in a bit mask which optional
 * fields appeared. It then builds the object either through the plain constructor or through a
 * cached reflective constructor that fills in declared defaults. toJson writes the four keys in a
 * fixed order.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.GiftCardReceiptDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TransactionSaleRequestV2JsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransactionSaleRequestV2>() {
    /**
     * selectName returns a name's position in this list, so the when branches in fromJson depend
     * on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("receipt",
        "user_events",
        "card",
        "cash")

    private val receiptAdapter: JsonAdapter<GiftCardReceiptDataModel> =
        moshi.adapter(GiftCardReceiptDataModel::class.java, emptySet(), "receipt")

    private val userEventsAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "userEvents")

    private val cardAdapter: JsonAdapter<PaymentDataModelV2> =
        moshi.adapter(PaymentDataModelV2::class.java, emptySet(), "card")

    private val cashAdapter: JsonAdapter<CashPaymentDataModelV2> =
        moshi.adapter(CashPaymentDataModelV2::class.java, emptySet(), "cash")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("TransactionSaleRequestV2").append(')')
    }

    public override fun fromJson(reader: JsonReader): TransactionSaleRequestV2 {
        var receipt: GiftCardReceiptDataModel? = null
        var userEvents: String? = null
        var card: PaymentDataModelV2? = null
        var cash: CashPaymentDataModelV2? = null
        // All bits start set. Reading card clears bit 2 and reading cash clears bit 3, even when
        // the JSON value is null. Bits 0 and 1 (receipt, user_events) are never cleared, because
        // those fields throw instead of taking a default.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null is an error here. An absent key is a different case:
                    // it is reported as missing after the loop.
                    receipt = receiptAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receipt",
                            "receipt",
                            reader)
                }

                1 -> {
                    userEvents = userEventsAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("userEvents", "user_events", reader)
                }

                2 -> {
                    card = cardAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    cash = cashAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when both card and cash keys appeared, so no defaults
        // are needed and the constructor is called directly. Example: with only card present,
        // mask0 stays 0xfffffffb, so the reflective path runs and cash gets its declared default.
        if (mask0 == 0xfffffff3.toInt()) {
            return TransactionSaleRequestV2(
                receipt = receipt ?: throw Util.missingProperty("receipt", "receipt", reader),
                userEvents = userEvents ?: throw Util.missingProperty("userEvents", "user_events",
                        reader),
                card = card,
                cash = cash,
            )
        } else {
            // Looks up Kotlin's synthetic default-arguments constructor, whose trailing Int is the
            // mask and whose last parameter is the marker, and caches it in constructorRef.
            // Concurrent first calls may each do the lookup, which only repeats work.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TransactionSaleRequestV2> =
                this.constructorRef ?: TransactionSaleRequestV2::class.java.getDeclaredConstructor(
                GiftCardReceiptDataModel::class.java,
                String::class.java,
                PaymentDataModelV2::class.java,
                CashPaymentDataModelV2::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
            }
            // The trailing null fills the marker slot. Required fields are still checked here, so
            // a missing receipt or user_events throws before construction.
            return localConstructor.newInstance(
                receipt ?: throw Util.missingProperty("receipt", "receipt", reader),
                userEvents ?: throw Util.missingProperty("userEvents", "user_events", reader),
                card,
                cash,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TransactionSaleRequestV2?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("receipt")
        receiptAdapter.toJson(writer, value.receipt)
        writer.name("user_events")
        userEventsAdapter.toJson(writer, value.userEvents)
        writer.name("card")
        cardAdapter.toJson(writer, value.card)
        writer.name("cash")
        cashAdapter.toJson(writer, value.cash)
        writer.endObject()
    }

    /**
     * Volatile so that a constructor cached by one thread is visible to others. It stays null
     * until fromJson first takes the defaults path.
     */
    @Volatile
    private var constructorRef: Constructor<TransactionSaleRequestV2>? = null
}
