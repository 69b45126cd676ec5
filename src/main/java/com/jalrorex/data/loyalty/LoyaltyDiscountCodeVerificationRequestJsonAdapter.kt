/*
 * Converts LoyaltyDiscountCodeVerificationRequest to and from a JSON object with the keys type and
 * rewardCode. fromJson matches keys by their index in options, skips unknown keys, and rejects
 * explicit nulls. After reading, a missing type falls back to verify, and a missing rewardCode
 * throws. toJson always writes both keys in a fixed order.
 */
package com.jalrorex.data.loyalty

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoyaltyDiscountCodeVerificationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoyaltyDiscountCodeVerificationRequest>() {
    /**
     * The order of names fixes the indexes 0 and 1 that fromJson's when branches rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "rewardCode")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    override fun toString(): String = buildString(60) {
        append("GeneratedJsonAdapter(").append("LoyaltyDiscountCodeVerificationRequest")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): LoyaltyDiscountCodeVerificationRequest {
        var type: String? = null
        var code: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for type throws here; it does not fall back to the
                // default.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "rewardCode", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return LoyaltyDiscountCodeVerificationRequest(
            type = type ?: "verify",
            code = code ?: throw Util.missingProperty("code", "rewardCode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoyaltyDiscountCodeVerificationRequest?) {
        // Null values are rejected, so callers that need null must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("rewardCode")
        stringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
