/*
 * Converts MerchantSettingsForCustomLogo to and from JSON by hand, using Moshi's streaming reader
 * and writer and mapping the single key custom_logo onto logoImageData. Reading walks the object's
 * names, keeps the last custom_logo value seen and skips every other key. It builds the object
 * only after the closing brace. Writing emits just that one key.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MerchantSettingsForCustomLogoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MerchantSettingsForCustomLogo>() {
    /**
     * selectName returns 0 for custom_logo and -1 for any other key. Adding a key here shifts the
     * indexes the when branches rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("custom_logo")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "logoImageData")

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("MerchantSettingsForCustomLogo").append(')')
    }

    override fun fromJson(reader: JsonReader): MerchantSettingsForCustomLogo {
        reader.beginObject()
        var logoImageData: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, while an absent key is only detected after
                // the loop, so the two cases raise different errors.
                0 -> logoImageData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "logoImageData",
                        "custom_logo", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MerchantSettingsForCustomLogo(
                logoImageData = logoImageData ?: throw Util.missingProperty("logoImageData",
                        "custom_logo", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MerchantSettingsForCustomLogo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("custom_logo")
        stringAdapter.toJson(writer, value.logoImageData)
        writer.endObject()
    }
}
