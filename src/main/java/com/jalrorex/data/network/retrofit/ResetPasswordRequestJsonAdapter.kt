/*
 * Serializes ResetPasswordRequest as a one-key JSON object and parses it back with Moshi's
 * streaming reader. fromJson skips other keys and fails if email is null or absent. toJson writes
 * only email.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResetPasswordRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "email")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ResetPasswordRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ResetPasswordRequest {
        reader.beginObject()
        var email: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If email appears twice, the later value overwrites the earlier one.
                0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject has to follow the loop so the reader is left past this object for any
        // enclosing parse.
        reader.endObject()
        return ResetPasswordRequest(
                email = email ?: throw Util.missingProperty("email", "email", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ResetPasswordRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.endObject()
    }
}
