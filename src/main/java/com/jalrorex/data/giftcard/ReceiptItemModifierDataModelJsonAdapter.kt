/*
 * Reads and writes ReceiptItemModifierDataModel as a JSON object with five keys. fromJson matches
 * each key against a fixed Options table, keeps the values in locals and builds the model only
 * after the object closes, so key order in the input does not matter. The field adapters are
 * looked up from Moshi once, when the adapter is built, and reused on every call.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.math.BigDecimal

class ReceiptItemModifierDataModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReceiptItemModifierDataModel>() {

    /**
     * This order sets the indices selectName returns, from 0 for id to 4 for serviceFeeAmount, and
     * must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "price",
        "appliedAmount",
        "serviceFeeAmount"
    )

    /**
     * javaObjectType asks for the boxed Long, so a null id can be read.
     */
    private val idAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "id"
    )

    private val nameAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    private val priceAdapter: JsonAdapter<BigDecimal> = moshi.adapter(
        BigDecimal::class.java,
        emptySet(),
        "price"
    )

    // Shared by both nullable amount fields.
    private val appliedAmountAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(
        BigDecimal::class.java,
        emptySet(),
        "appliedAmount"
    )

    override fun toString(): String {
        val builder = StringBuilder(50).append("GeneratedJsonAdapter(").append("ReceiptItemModifierDataModel").append(')')
        return builder.toString()
    }

    override fun fromJson(reader: JsonReader): ReceiptItemModifierDataModel {
        // Every local starts as null, and a key that appears twice in the input keeps the value
        // read last.
        var id: Long? = null
        var name: String? = null
        var price: BigDecimal? = null
        var appliedAmount: BigDecimal? = null
        var serviceFeeAmount: BigDecimal? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader)
                }
                1 -> {
                    // An explicit JSON null is rejected here at once; a missing key is caught only
                    // after the loop.
                    name = nameAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    price = priceAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("price", "price", reader)
                }
                3 -> {
                    appliedAmount = appliedAmountAdapter.fromJson(reader)
                }
                4 -> {
                    serviceFeeAmount = appliedAmountAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Only name and price must have appeared; an object holding just those two gives a model
        // whose id and amounts are null.
        return ReceiptItemModifierDataModel(
            id = id,
            name = name ?: throw Util.missingProperty("name", "name", reader),
            price = price ?: throw Util.missingProperty("price", "price", reader),
            appliedAmount = appliedAmount,
            serviceFeeAmount = serviceFeeAmount
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReceiptItemModifierDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes all five keys in a fixed order, with null ids and amounts passed on to their
        // adapters.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)

        writer.name("name")
        nameAdapter.toJson(writer, value_.name)

        writer.name("price")
        priceAdapter.toJson(writer, value_.price)

        writer.name("appliedAmount")
        appliedAmountAdapter.toJson(writer, value_.appliedAmount)
        writer.name("serviceFeeAmount")
        appliedAmountAdapter.toJson(writer, value_.serviceFeeAmount)
        writer.endObject()
    }
}
