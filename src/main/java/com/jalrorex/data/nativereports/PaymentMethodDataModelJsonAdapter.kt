/*
 * Converts PaymentMethodDataModel to and from a JSON object for Moshi. fromJson matches each name
 * against fieldOptions by index, decodes it with the decimal or integer adapter and builds the
 * model at the object's end. toJson writes all five names in a fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.math.BigDecimal

internal class PaymentMethodDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaymentMethodDataModel>() {
    /**
     * Index order must match the when branches in fromJson; reordering puts values into the wrong
     * fields.
     */
    private val fieldOptions: JsonReader.Options =
        JsonReader.Options.of(
            "grossSale", // 0
            "netSales", // 1
            "quantity", // 2
            "voidTotal", // 3
            "refundTotal" // 4
        )
    /**
     * This one adapter serves all four decimal fields.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(
            BigDecimal::class.java,
            emptySet(),
            "grossSale"
        )
    /**
     * javaObjectType requests the boxed Integer, so a JSON null can be read as null instead of
     * failing as a primitive.
     */
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "quantity"
        )

    /**
     * Absent keys leave their field null, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): PaymentMethodDataModel {
        var grossSale: BigDecimal? = null
        var netSales: BigDecimal? = null
        var quantity: Int? = null
        var voidTotal: BigDecimal? = null
        var refundTotal: BigDecimal? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(fieldOptions)) {
                0 -> {
                    grossSale = bigDecimalAdapter.fromJson(
                        reader
                    )
                }

                1 -> {
                    netSales = bigDecimalAdapter.fromJson(
                        reader
                    )
                }

                2 -> {
                    quantity = integerAdapter.fromJson(
                        reader
                    )
                }

                3 -> {
                    voidTotal = bigDecimalAdapter.fromJson(
                        reader
                    )
                }

                4 -> {
                    refundTotal = bigDecimalAdapter.fromJson(
                        reader
                    )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the reader would be left on it when
                    // the loop asks for the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PaymentMethodDataModel(
            grossSale = grossSale,
            netSales = netSales,
            quantity = quantity,
            voidTotal = voidTotal,
            refundTotal = refundTotal
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: PaymentMethodDataModel?
    ) {
        // A null model is rejected; callers that may pass null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("grossSale")
        bigDecimalAdapter.toJson(writer, value.grossSale)
        writer.name("netSales")
        bigDecimalAdapter.toJson(writer, value.netSales)
        writer.name("quantity")
        integerAdapter.toJson(writer, value.quantity)
        writer.name("voidTotal")
        bigDecimalAdapter.toJson(writer, value.voidTotal)
        writer.name("refundTotal")
        bigDecimalAdapter.toJson(writer, value.refundTotal)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PaymentMethodDataModel)"
}
