/*
 * Reads and writes ReportsPaymentTypesDateModel as a JSON object with keys paymentMethods and
 * creditCardsNetwork, passing each value to a nullable Moshi adapter for its type. fromJson
 * records in a bit mask which keys appeared. When both keys are present it calls the two-argument
 * constructor; otherwise it uses a defaults constructor found by reflection once and cached.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReportsPaymentTypesDateModelJsonAdapter(moshi: Moshi) : JsonAdapter<ReportsPaymentTypesDateModel>() {

    /**
     * selectName returns 0 for paymentMethods and 1 for creditCardsNetwork, and fromJson maps
     * these to mask bits 0 and 1.
     */
    private val options = JsonReader.Options.of("paymentMethods", "creditCardsNetwork")

    private val paymentMethodsDataModelNullableAdapter: JsonAdapter<PaymentMethodsDataModel?> =
        moshi.adapter(PaymentMethodsDataModel::class.java, emptySet(), "paymentMethods")

    private val creditCardNetworksDataModelNullableAdapter: JsonAdapter<CreditCardNetworksDataModel?> =
        moshi.adapter(CreditCardNetworksDataModel::class.java, emptySet(), "creditCardsNetwork")

    /**
     * Null until a read lacks a key; concurrent first lookups just store equivalent constructors.
     */
    @Volatile
    private var constructor: Constructor<ReportsPaymentTypesDateModel>? = null

    override fun fromJson(reader: JsonReader): ReportsPaymentTypesDateModel {
        reader.beginObject()
        var paymentMethods: PaymentMethodsDataModel? = null
        var creditCardNetworks: CreditCardNetworksDataModel? = null
        // All bits start set and each key read clears its bit, so a bit still set marks a
        // parameter that should take its default.
        var mask: Int = -1

        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                0 -> {
                    paymentMethods = paymentMethodsDataModelNullableAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    creditCardNetworks = creditCardNetworksDataModelNullableAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so the name and its value
                    // are skipped separately to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Both keys were seen: -1 with bits 0 and 1 cleared equals 0xFFFFFFFC.
        if (mask == 0xFFFFFFFC.toInt()) return ReportsPaymentTypesDateModel(paymentMethods, creditCardNetworks)

        var constructor = constructor
        if (constructor == null) {
            // The Kotlin defaults constructor takes the mask plus a marker. With only
            // paymentMethods present the mask is 0xFFFFFFFE, so creditCardNetworks takes its
            // declared default rather than the null read here.
            constructor = ReportsPaymentTypesDateModel::class.java.getDeclaredConstructor(
                PaymentMethodsDataModel::class.java,
                CreditCardNetworksDataModel::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructor = constructor
        }

        val result = constructor!!.newInstance(
            paymentMethods,
            creditCardNetworks,
            mask,
            null
        )

        return result as ReportsPaymentTypesDateModel
    }

    override fun toJson(writer: JsonWriter, value_: ReportsPaymentTypesDateModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("paymentMethods")
        paymentMethodsDataModelNullableAdapter.toJson(writer, value_.paymentMethods)

        writer.name("creditCardsNetwork")
        creditCardNetworksDataModelNullableAdapter.toJson(writer, value_.creditCardsNetwork)

        writer.endObject()
    }

    override fun toString(): String {
        val classBuilder: StringBuilder = StringBuilder(50)
        classBuilder.append("GeneratedJsonAdapter(").append("ReportsPaymentTypesDateModel").append(')')

        return classBuilder.toString()
    }
}
