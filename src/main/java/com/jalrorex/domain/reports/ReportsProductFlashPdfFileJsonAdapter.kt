/*
 * Converts ReportsProductFlashPdfFile to and from a JSON object with one string field, data,
 * through a Moshi String adapter. Reading walks the object's names, skips any it does not know,
 * and throws if data is null or absent. Writing emits only that one field and throws on a null
 * value instead of writing JSON null.
 */
package com.jalrorex.domain.reports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReportsProductFlashPdfFileJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReportsProductFlashPdfFile>() {
    override fun fromJson(reader: JsonReader): ReportsProductFlashPdfFile {
        var data: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the name in options, so 0 means "data". -1 means an
            // unmatched name, and its value is skipped so later fields can still be read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
                    reader)
            }
        }
        reader.endObject()
        return ReportsProductFlashPdfFile(
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ReportsProductFlashPdfFile?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(")
        append("ReportsProductFlashPdfFile")
        append(')')
    }

    /**
     * The order of names here fixes the indices that fromJson matches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val dataAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "data")
}
