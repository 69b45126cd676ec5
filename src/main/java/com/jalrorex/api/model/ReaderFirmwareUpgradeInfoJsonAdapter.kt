/*
 * Converts between JSON objects and ReaderFirmwareUpgradeInfo. fromJson reads keys in any order
 * into locals and marks each property it sees in a bit mask. When all nine keys appear, it calls
 * the plain constructor. Otherwise it calls the Kotlin defaults constructor, which it finds once
 * by reflection and then caches. toJson writes the nine keys back through the same per-type
 * adapters.
 */
package com.jalrorex.api.model

import com.jalrorex.domain.device.ReaderBrand
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReaderFirmwareUpgradeInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReaderFirmwareUpgradeInfo>() {

    /**
     * A name's index in this list is the number selectName returns, so the order must match the
     * when branches 0 to 8; reordering one without the other sends values to the wrong property.
     */
    private val options = JsonReader.Options.of(
        "firmware_version", "config_version", "change_log", "is_active",
        "reader_os_version", "reader_app_version", "emv_config_version",
        "contactless_config_version", "readerBrand"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "firmwareVersion")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(java.lang.Boolean.TYPE, emptySet(), "isActive")
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "readerOsVersion")
    private val readerBrandAdapter: JsonAdapter<ReaderBrand> = moshi.adapter(ReaderBrand::class.java, emptySet(), "readerBrand")

    @Volatile
    private var constructorRef: Constructor<ReaderFirmwareUpgradeInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"ReaderFirmwareUpgradeInfo"})"

    override fun fromJson(reader: JsonReader): ReaderFirmwareUpgradeInfo {
        var firmwareVersion: String? = null
        var configVersion: String? = null
        var changeLog: String? = null
        var isActive: Boolean? = false
        var readerOsVersion: String? = null
        var readerAppVersion: String? = null
        var emvConfigVersion: String? = null
        var contactlessConfigVersion: String? = null
        var readerBrand: ReaderBrand? = null
        // Every bit starts set and branch n clears bit n, so a bit still set afterwards means that
        // key never appeared and its parameter should take the default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName(); reader.skipValue(); continue
                }

                0 -> {
                    // A JSON null for a non-null property throws, naming both property and key; a
                    // repeated key overwrites the earlier value and clears the same bit again.
                    firmwareVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "firmwareVersion", "firmware_version", reader
                    )
                    mask = mask and 1.inv(); continue
                }

                1 -> {
                    configVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "configVersion", "config_version", reader
                    )
                    mask = mask and 2.inv(); continue
                }

                2 -> {
                    changeLog = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "description", "change_log", reader
                    )
                    mask = mask and 4.inv(); continue
                }

                3 -> {
                    isActive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isActive", "is_active", reader
                    )
                    mask = mask and 8.inv(); continue
                }

                4 -> {
                    // Null is kept here, and an explicit null still clears the bit, so the
                    // parameter receives null rather than its default.
                    readerOsVersion = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv(); continue
                }

                5 -> {
                    readerAppVersion = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv(); continue
                }

                6 -> {
                    emvConfigVersion = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv(); continue
                }

                7 -> {
                    contactlessConfigVersion = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x80.inv(); continue
                }

                8 -> {
                    // readerBrand is matched by its property name and, like the required strings,
                    // rejects null.
                    readerBrand = readerBrandAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "readerBrand", "readerBrand", reader
                    )
                    mask = mask and 0x100.inv(); continue
                }
            }
        }
        reader.endObject()
        // -512 is -1 with the nine low bits (0x1FF) cleared, meaning all nine keys were read.
        // Example: if readerBrand is absent, bit 0x100 stays set, mask is -256, and control falls
        // through to the reflective path.
        if (mask == -512) {
            return ReaderFirmwareUpgradeInfo(
                firmwareVersion!!,
                configVersion!!,
                changeLog!!,
                isActive!!,
                readerOsVersion,
                readerAppVersion,
                emvConfigVersion,
                contactlessConfigVersion,
                readerBrand!!
            )
        }
        // The defaults constructor takes the nine values, the mask and the marker. For each set
        // mask bit, Kotlin ignores the value passed (null here) and uses the declared default, for
        // example NOT_SET for readerBrand.
        val ctorRef = constructorRef
            ?: ReaderFirmwareUpgradeInfo::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                java.lang.Boolean.TYPE, String::class.java, String::class.java,
                String::class.java, String::class.java, ReaderBrand::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // last arg is the DEFAULT_CONSTRUCTOR_MARKER slot
        return ctorRef.newInstance(
            firmwareVersion, configVersion, changeLog, isActive,
            readerOsVersion, readerAppVersion, emvConfigVersion,
            contactlessConfigVersion, readerBrand, mask, null
        )
    }

    override fun toJson(writer: JsonWriter, info: ReaderFirmwareUpgradeInfo?) {
        // Null input is refused, not written as JSON null; nullable callers need nullSafe().
        if (info == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys go out in options order under the names fromJson matches, and nullable versions
        // reach the writer unchanged, null included.
        writer.name("firmware_version"); stringAdapter.toJson(writer, info.firmwareVersion)
        writer.name("config_version"); stringAdapter.toJson(writer, info.configVersion)
        writer.name("change_log"); stringAdapter.toJson(writer, info.description)
        writer.name("is_active"); booleanAdapter.toJson(writer, info.isActive)
        writer.name("reader_os_version"); nullableStringAdapter.toJson(writer, info.readerOsVersion)
        writer.name("reader_app_version"); nullableStringAdapter.toJson(writer, info.readerAppVersion)
        writer.name("emv_config_version"); nullableStringAdapter.toJson(writer, info.emvConfigVersion)
        writer.name("contactless_config_version"); nullableStringAdapter.toJson(writer, info.contactlessConfigVersion)
        writer.name("readerBrand"); readerBrandAdapter.toJson(writer, info.readerBrand)
        writer.endObject()
    }
}
