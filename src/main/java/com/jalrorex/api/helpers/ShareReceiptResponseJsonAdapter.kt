/*
 * Converts ShareReceiptResponse to and from JSON with Moshi. Each of the three names fills its own
 * nullable local, and unmatched names are skipped. After the object closes, the three values are
 * passed positionally to the constructor. Writing emits all three names in the same order.
 */
package com.jalrorex.api.helpers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for ShareReceiptResponse; every field is optional and unknown names are skipped.
 */
class ShareReceiptResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ShareReceiptResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "error_message", "error")

    /**
     * A single nullable string adapter is shared by all three fields.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String = "GeneratedJsonAdapter(ShareReceiptResponse)"

    override fun fromJson(reader: JsonReader): ShareReceiptResponse {
        var message: String? = null
        var errorMessage: String? = null
        var error: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null and a missing key both leave the field null, so the two cases cannot
                // be told apart after parsing.
                0 -> message = stringAdapter.fromJson(reader)
                1 -> errorMessage = stringAdapter.fromJson(reader)
                2 -> error = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Positional: the order must stay message, errorMessage, error to match the constructor.
        return ShareReceiptResponse(message, errorMessage, error)
    }

    override fun toJson(writer: JsonWriter, value: ShareReceiptResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("error_message")
        stringAdapter.toJson(writer, value.errorMessage)
        writer.name("error")
        stringAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
