/*
 * Reads and writes UploadPrintersRequest as a JSON object whose printers array is delegated to
 * Moshi's List<PrinterInfo> adapter. Unknown keys are skipped, and a missing or null printers
 * value throws.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UploadPrintersRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UploadPrintersRequest>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("printers")

    /**
     * Built from a parameterized List type so each element is converted by the adapter Moshi finds
     * for PrinterInfo.
     */
    private val printersAdapter: JsonAdapter<List<PrinterInfo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PrinterInfo::class.java),
            emptySet(), "printers")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("UploadPrintersRequest").append(')') }

    override fun fromJson(reader: JsonReader): UploadPrintersRequest {
        var printers: List<PrinterInfo>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted as an empty list; only a JSON null throws.
                0 -> printers = printersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("printers",
                        "printers", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws, and a repeated key keeps the last list read.
        return UploadPrintersRequest(
            printers = printers ?: throw Util.missingProperty("printers", "printers", reader)
        )
    }

    /**
     * Writes exactly one key, so an empty list comes out as {"printers": []}.
     */
    override fun toJson(writer: JsonWriter, value_: UploadPrintersRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("printers")
        printersAdapter.toJson(writer, value_.printers)
        writer.endObject()
    }
}
