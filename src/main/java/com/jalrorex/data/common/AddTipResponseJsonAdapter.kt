/*
 * Converts AddTipResponse to and from a JSON object whose six snake_case keys are all required and
 * must not be null. fromJson reads the keys in any order into locals and skips unknown ones. It
 * builds the response only after the object is closed, and toJson writes the six keys in a fixed
 * order. No parameter has a default, so the plain constructor is called with no mask or
 * reflection.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddTipResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AddTipResponse>() {
    /**
     * The index of each key in this list is the value selectName returns for it, and it picks the
     * matching branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tip_id",
            "response", "response_code", "status_code", "status_message",
            "gift_card_reference_id")

    private val tipIdAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
            emptySet(), "tipId")

    /**
     * One adapter serves all five string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "response")

    /**
     * Capacity 36 is the exact result length: 21 for "GeneratedJsonAdapter(", 14 for
     * "AddTipResponse" and 1 for ')'.
     */
    override fun toString(): String {
        return StringBuilder(36)
                .append("GeneratedJsonAdapter(").append("AddTipResponse").append(')')
                .toString()
    }

    /**
     * Fails in two ways: a key holding JSON null throws unexpectedNull at once, while a key absent
     * from the object is reported by missingProperty after endObject. A repeated key overwrites
     * the earlier value.
     */
    override fun fromJson(reader: JsonReader): AddTipResponse {
        var tipId: Long? = null
        var response: String? = null
        var responseCode: String? = null
        var statusCode: String? = null
        var statusMessage: String? = null
        var giftcardReferenceId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped together with their values, including any nested
                    // objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> tipId = tipIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tipId", "tip_id", reader)
                1 -> response = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("response", "response", reader)
                2 -> responseCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("responseCode", "response_code", reader)
                3 -> statusCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode", "status_code", reader)
                4 -> statusMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusMessage", "status_message", reader)
                5 -> giftcardReferenceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("giftcardReferenceId", "gift_card_reference_id", reader)
            }
        }
        reader.endObject()
        // The locals are checked in parameter order, so when several keys are missing only the
        // earliest is reported, for example tip_id before response.
        @Suppress("UNCHECKED_CAST")
        return AddTipResponse(
            tipId = tipId ?: throw Util.missingProperty("tipId", "tip_id", reader),
            response = response ?: throw Util.missingProperty("response", "response", reader),
            responseCode = responseCode ?: throw Util.missingProperty("responseCode", "response_code", reader),
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "status_code", reader),
            statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage", "status_message", reader),
            giftcardReferenceId =giftcardReferenceId
                ?: throw Util.missingProperty("giftcardReferenceId", "gift_card_reference_id", reader)
        )
    }

    /**
     * Rejects a null value with NullPointerException instead of writing JSON null; wrap the
     * adapter with nullSafe() to allow nulls.
     */
    override fun toJson(writer: JsonWriter, value_: AddTipResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tip_id")
        tipIdAdapter.toJson(writer, value_.tipId)
        writer.name("response")
        stringAdapter.toJson(writer, value_.response)
        writer.name("response_code")
        stringAdapter.toJson(writer, value_.responseCode)
        writer.name("status_code")
        stringAdapter.toJson(writer, value_.statusCode)
        writer.name("status_message")
        stringAdapter.toJson(writer, value_.statusMessage)
        writer.name("gift_card_reference_id")
        stringAdapter.toJson(writer, value_.giftcardReferenceId)
        writer.endObject()
    }
}
