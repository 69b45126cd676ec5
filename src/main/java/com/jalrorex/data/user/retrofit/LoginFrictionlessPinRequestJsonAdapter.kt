/*
 * Reads and writes LoginFrictionlessPinRequest as a JSON object with the one key "pin". It uses a
 * single String adapter, fetched at construction, in both directions, and ignores any other key.
 */
package com.jalrorex.data.user.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginFrictionlessPinRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginFrictionlessPinRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("pin")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "pin")

    override fun fromJson(reader: JsonReader): LoginFrictionlessPinRequest {
        reader.beginObject()

        var pin: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for pin throws unexpectedNull at once. A missing pin is caught after
                // the loop instead.
                0 -> pin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pin", "pin", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // An object that has no "pin" key, such as {}, throws missingProperty here.
        return LoginFrictionlessPinRequest(
            pin = pin ?: throw Util.missingProperty("pin", "pin", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LoginFrictionlessPinRequest?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()

        writer.name("pin"); stringAdapter.toJson(writer, value.pin)

        writer.endObject()
    }

    /**
     * 49 is 21 for "GeneratedJsonAdapter(", 27 for "LoginFrictionlessPinRequest" and 1 for ")".
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("LoginFrictionlessPinRequest").append(')')
    }
}
