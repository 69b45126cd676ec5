/*
 * Lets a CategoryDataModel be read from either a full JSON object or a bare numeric id. Writing
 * hands the value to the category adapter Moshi passes in, so output is always the full object
 * form.
 */
package com.jalrorex.data.network.adapters

import com.jalrorex.data.common.inventory.CategoryDataModel
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Moshi Adapter that Moshi uses when it sees a CategoryDataModel field
 */
class CategoryAdapter {
    @ToJson
    fun toJson(
        writer: JsonWriter,
        value: CategoryDataModel,
        adapter: JsonAdapter<CategoryDataModel>
    ) {
        adapter.toJson(writer, value)
    }

    @FromJson
    fun fromJson(
        reader: JsonReader,
        categoryAdapter: JsonAdapter<CategoryDataModel>,
        idAdapter: JsonAdapter<Long>
    ): CategoryDataModel? {
        // Chooses by peeking at the next token without consuming it. An object is parsed fully,
        // and a number such as 42 becomes CategoryDataModel(id = 42). Any other token, including
        // JSON null, or a null parse result throws JsonDataException.
        return when (reader.peek()) {
            JsonReader.Token.BEGIN_OBJECT -> categoryAdapter.fromJson(reader)
            JsonReader.Token.NUMBER -> idAdapter.fromJson(reader)?.let { id ->
                CategoryDataModel(id = id)
            }

            else -> null
        } ?: throw JsonDataException("Unexpected token: ${reader.peek()}")
    }
}
