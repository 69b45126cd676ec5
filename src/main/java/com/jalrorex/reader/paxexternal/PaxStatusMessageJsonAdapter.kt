/*
 * Reads and writes PaxStatusMessage as a JSON object whose single field is statusMessage, and
 * hands the string value itself to Moshi's String adapter.
 */
package com.jalrorex.reader.paxexternal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaxStatusMessageJsonAdapter(moshi: Moshi) : JsonAdapter<PaxStatusMessage>() {
    /**
     * Lets selectName return 0 for the statusMessage key and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("statusMessage")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "statusMessage")

    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PaxStatusMessage").append(')')
    }

    public override fun fromJson(reader: JsonReader): PaxStatusMessage {
        var statusMessage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once; if the key appears twice, the last value
                // wins.
                0 -> statusMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "statusMessage", "statusMessage", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, statusMessage is still null here, so a missing-property error
        // is raised instead of building the object.
        return PaxStatusMessage(
            statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage",
                "statusMessage", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PaxStatusMessage?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Always writes the one field, so the output reads back through fromJson.
        writer.beginObject()
        writer.name("statusMessage")
        stringAdapter.toJson(writer, value_.statusMessage)
        writer.endObject()
    }
}
