/*
 * Reads and writes StatusMessageDataModel as a JSON object whose single statusMessage string is
 * required. fromJson ignores every other key, and toJson emits exactly that one key.
 */
package com.jalrorex.data.cardreader.d135

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StatusMessageDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<StatusMessageDataModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("statusMessage")
    private val statusMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "statusMessage")

    override fun toString(): String = "GeneratedJsonAdapter(StatusMessageDataModel)"

    override fun fromJson(reader: JsonReader): StatusMessageDataModel {
        reader.beginObject()
        var statusMessage: String? = null

        while (reader.hasNext()) {
            // An unmatched name returns -1 without being consumed, which is why the name is
            // skipped before its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null is rejected here, while a key that is missing altogether
                // is rejected after the loop.
                0 -> statusMessage = statusMessageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusMessage", "statusMessage", reader)
            }
        }
        reader.endObject()

        return StatusMessageDataModel(statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage", "statusMessage", reader))
    }

    override fun toJson(writer: JsonWriter, value: StatusMessageDataModel?) {
        // Callers that may hold a null model have to wrap this adapter with nullSafe(), as the
        // message says.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("statusMessage")
        statusMessageAdapter.toJson(writer, value.statusMessage)
        writer.endObject()
    }
}
