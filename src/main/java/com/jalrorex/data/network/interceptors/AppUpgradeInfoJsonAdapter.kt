/*
 * Reads and writes AppUpgradeInfo field by field. fromJson matches keys against a fixed options
 * table, hands each value to a typed adapter from the given Moshi, and builds the object after
 * endObject. toJson writes the same four keys in a fixed order.
 */
package com.jalrorex.data.network.interceptors

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated Moshi adapter for data class
 */
class AppUpgradeInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppUpgradeInfo>() {
    /**
     * Index order here gives the selectName results 0 to 3 used in fromJson. The last entry is the
     * JSON key, not the property name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("forceUpgrade",
        "version", "versionCode", "error_message")

    private val forceUpgradeAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "forceUpgrade")

    private val versionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "version")

    private val versionCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "versionCode")

    /**
     * Nullable, so a JSON null message is kept as null instead of being rejected.
     */
    private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "message")

    override fun fromJson(reader: JsonReader): AppUpgradeInfo {
        var forceUpgrade: Boolean? = null
        var version: String? = null
        var versionCode: Int? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails immediately, naming the field.
                // A missing key is caught later, when the object is built.
                0 -> forceUpgrade = forceUpgradeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("forceUpgrade", "forceUpgrade", reader)
                1 -> version = versionAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("version", "version", reader)
                2 -> versionCode = versionCodeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("versionCode", "versionCode", reader)
                3 -> message = messageAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes nested objects or arrays, which leaves the reader at
                    // the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required local that is still null here means its key never appeared, so
        // missingProperty is thrown. Only message may stay null.
        return AppUpgradeInfo(
            forceUpgrade = forceUpgrade ?: throw Util.missingProperty("forceUpgrade",
                "forceUpgrade", reader),
            version = version ?: throw Util.missingProperty("version", "version", reader),
            versionCode = versionCode ?: throw Util.missingProperty("versionCode", "versionCode",
                reader),
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppUpgradeInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("forceUpgrade")
        forceUpgradeAdapter.toJson(writer, value_.forceUpgrade)
        writer.name("version")
        versionAdapter.toJson(writer, value_.version)
        writer.name("versionCode")
        versionCodeAdapter.toJson(writer, value_.versionCode)
        // Writes the JSON key error_message, not the property name, so the output reads back
        // through fromJson.
        writer.name("error_message")
        messageAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
                append("GeneratedJsonAdapter(").append("AppUpgradeInfo").append(')')
            }
}
