/*
 * Converts LoyaltyDiscountCodeVerificationResponse to and from a JSON object with the keys type
 * and amount. Decoding type is delegated to whatever adapter Moshi supplies for
 * LoyaltyProgramDiscountType. fromJson skips unknown keys and throws on explicit nulls. After
 * reading, it throws if either key is missing, because neither field has a default. toJson writes
 * both keys in a fixed order.
 */
package com.jalrorex.data.loyalty

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoyaltyDiscountCodeVerificationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoyaltyDiscountCodeVerificationResponse>() {
    /**
     * The indexes 0 and 1 from this list drive the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "amount")

    private val typeAdapter: JsonAdapter<LoyaltyProgramDiscountType> =
        moshi.adapter(LoyaltyProgramDiscountType::class.java, emptySet(), "type")

    private val amountAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "amount")

    override fun toString(): String = buildString(61) {
        append("GeneratedJsonAdapter(").append("LoyaltyDiscountCodeVerificationResponse")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): LoyaltyDiscountCodeVerificationResponse {
        var type: LoyaltyProgramDiscountType? = null
        var amount: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> amount = amountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both fields are required. For example, {"type":...} without amount throws
        // missingProperty for amount.
        return LoyaltyDiscountCodeVerificationResponse(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoyaltyDiscountCodeVerificationResponse?) {
        // Null values are rejected, so wrap the adapter with nullSafe() to write them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("amount")
        amountAdapter.toJson(writer, value_.amount)
        writer.endObject()
    }
}
