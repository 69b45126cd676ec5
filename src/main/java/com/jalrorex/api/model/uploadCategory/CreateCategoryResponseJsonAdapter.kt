/*
 * Reads and writes CreateCategoryResponse as a JSON object with one numeric "id" key mapped to
 * categoryId, using a Long adapter. fromJson loops over the object's keys and builds the response
 * only after the object ends, and toJson throws on a null value.
 */
package com.jalrorex.api.model.uploadCategory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateCategoryResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateCategoryResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("id")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "categoryId")

    override fun toString(): String =
        "GeneratedJsonAdapter(CreateCategoryResponse)"

    override fun fromJson(reader: JsonReader): CreateCategoryResponse {
        var categoryId: Long? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null id fails here, while a duplicate id overwrites the earlier one.
                0 -> categoryId =
                    longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("categoryId", "id", reader)
            }
        }

        reader.endObject()

        // When no id key appeared at all, this reports a missing property instead.
        return CreateCategoryResponse(
            categoryId
                ?: throw Util.missingProperty("categoryId", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateCategoryResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.categoryId)
        writer.endObject()
    }
}
