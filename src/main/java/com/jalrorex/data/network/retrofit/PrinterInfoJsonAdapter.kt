/*
 * Reads and writes PrinterInfo JSON with Moshi's streaming API and matches keys by their position
 * in a fixed options list. fromJson puts each field into a nullable local and skips unknown keys.
 * Only after the closing brace does it check that printerId and name were present. ipAddress may
 * be absent or null and then stays null. toJson hands the three fields to their adapters in key
 * order.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PrinterInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PrinterInfo>() {
    /**
     * selectName returns 0, 1 or 2 in this key order, matching the when branches below, or -1 for
     * any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("printer_id", "name",
            "ip_address")
    /**
     * Shared by printerId and name. ipAddress has its own adapter, typed String?, because only
     * that field accepts null.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "printerId")
    private val ipAddressAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(),
                    "ipAddress")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PrinterInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): PrinterInfo {
        reader.beginObject()
        var printerId: String? = null
        var name: String? = null
        var ipAddress: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> printerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "printerId", "printer_id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                // There is no null check here, so a JSON null leaves ipAddress null, the same
                // result as omitting the key.
                2 -> ipAddress = ipAddressAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PrinterInfo(
                printerId = printerId ?: throw Util.missingProperty("printerId", "printer_id",
                        reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                ipAddress = ipAddress
        )
    }

    override fun toJson(writer: JsonWriter, value: PrinterInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("printer_id")
        stringAdapter.toJson(writer, value.printerId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("ip_address")
        ipAddressAdapter.toJson(writer, value.ipAddress)
        writer.endObject()
    }
}
