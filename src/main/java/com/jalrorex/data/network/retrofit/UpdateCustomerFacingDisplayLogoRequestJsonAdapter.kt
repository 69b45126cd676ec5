/*
 * Converts UpdateCustomerFacingDisplayLogoRequest to and from a JSON object with a single
 * merchant_settings key, handing the nested value to Moshi's adapter for
 * MerchantSettingsForCustomLogo. Reading fails if that key is absent or null, and any other keys
 * are skipped.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateCustomerFacingDisplayLogoRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateCustomerFacingDisplayLogoRequest>() {
    /**
     * selectName returns 0 for merchant_settings and -1 for any other name.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("merchant_settings")

    private val merchantSettingsForCustomLogoAdapter: JsonAdapter<MerchantSettingsForCustomLogo> =
            moshi.adapter(MerchantSettingsForCustomLogo::class.java, emptySet(),
            "merchantSettingsForCustomLogo")

    override fun toString(): String = buildString(60) {
            append("GeneratedJsonAdapter(").append("UpdateCustomerFacingDisplayLogoRequest").append(')') }

    override fun fromJson(reader: JsonReader): UpdateCustomerFacingDisplayLogoRequest {
        var merchantSettingsForCustomLogo: MerchantSettingsForCustomLogo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the key appears twice, the later value overwrites the earlier one.
                0 -> merchantSettingsForCustomLogo = merchantSettingsForCustomLogoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("merchantSettingsForCustomLogo",
                        "merchant_settings", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The field stays null only when the key never appeared, so reading {} throws
        // missingProperty here.
        return UpdateCustomerFacingDisplayLogoRequest(
            merchantSettingsForCustomLogo = merchantSettingsForCustomLogo ?:
                    throw Util.missingProperty("merchantSettingsForCustomLogo",
                    "merchant_settings", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateCustomerFacingDisplayLogoRequest?) {
        // Refusing null here keeps toJson from emitting a partial object; nullSafe() handles null
        // before this adapter is called.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("merchant_settings")
        merchantSettingsForCustomLogoAdapter.toJson(writer, value_.merchantSettingsForCustomLogo)
        writer.endObject()
    }
}
