/*
 * Reads and writes GiftCardReceiptDiscountDataModel as a JSON object with "id" and "amount" keys.
 * It hands each value to a Moshi adapter fetched once, when the adapter is built.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.math.BigDecimal

class GiftCardReceiptDiscountDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GiftCardReceiptDiscountDataModel>() {
    /**
     * The order of these names fixes what selectName returns: 0 for "id", 1 for "amount", and -1
     * for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "amount")

    /**
     * This adapter is requested for the primitive long type, matching the non-null Long id.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
            emptySet(), "id")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
            moshi.adapter(BigDecimal::class.java, emptySet(), "amount")

    override fun toString(): String = "GeneratedJsonAdapter(GiftCardReceiptDiscountDataModel)"

    /**
     * Both properties are required. An explicit JSON null throws unexpectedNull at once, while a
     * key that is missing throws missingProperty only after the whole object has been read. If a
     * key appears twice, the last value wins.
     */
    override fun fromJson(reader: JsonReader): GiftCardReceiptDiscountDataModel {
        var id: Long? = null
        var amount: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> amount = bigDecimalAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("amount", "amount", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GiftCardReceiptDiscountDataModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                amount = amount ?: throw Util.missingProperty("amount", "amount", reader)
        )
    }

    /**
     * Writes id before amount and rejects a null value, so nullable fields need the nullSafe
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: GiftCardReceiptDiscountDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("amount")
        bigDecimalAdapter.toJson(writer, value_.amount)
        writer.endObject()
    }
}
