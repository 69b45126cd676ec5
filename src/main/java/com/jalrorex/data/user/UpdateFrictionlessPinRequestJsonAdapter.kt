/*
 * Converts UpdateFrictionlessPinRequest to and from a JSON object whose only recognised key is
 * frictionless_pin, handing the value itself to Moshi's String adapter. Reading matches each name
 * against a prebuilt options table and skips unknown keys. The request is built only after the
 * object is closed, so a missing field is caught once the whole object has been read. Writing
 * emits exactly that one key.
 */
package com.jalrorex.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateFrictionlessPinRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateFrictionlessPinRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("frictionless_pin")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "frictionlessPin",
        )

    override fun fromJson(reader: JsonReader): UpdateFrictionlessPinRequest {
        var frictionlessPin: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails at once, and a repeated key keeps the last value read.
                0 -> frictionlessPin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frictionlessPin", "frictionless_pin", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key fails only here, after the whole object has been consumed.
        return UpdateFrictionlessPinRequest(
            frictionlessPin = frictionlessPin ?: throw Util.missingProperty("frictionlessPin", "frictionless_pin", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateFrictionlessPinRequest?) {
        // A null value is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("frictionless_pin")
        stringAdapter.toJson(writer, value.frictionlessPin)
        writer.endObject()
    }

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("UpdateFrictionlessPinRequest").append(')')
    }
}
