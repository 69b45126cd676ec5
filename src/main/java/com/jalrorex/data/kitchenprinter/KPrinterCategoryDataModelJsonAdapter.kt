/*
 * Reads and writes a category as a JSON object with the keys id and name, matching each key by its
 * index in options. While fromJson loops over the object it stores values in nullable locals, and
 * it builds the model only after endObject. Because of this, key order does not matter, and a
 * repeated key keeps its last value.
 */
package com.jalrorex.data.kitchenprinter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KPrinterCategoryDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<KPrinterCategoryDataModel>() {

	private val options: JsonReader.Options = JsonReader.Options.of("id", "name")
    private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
		emptySet(), "id")
    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
		emptySet(), "name")

	override fun toString(): String = StringBuilder(47).append("GeneratedJsonAdapter(")
			.append("KPrinterCategoryDataModel").append(')')
			.toString()

    override fun fromJson(reader: JsonReader): KPrinterCategoryDataModel {
		var id: Int? = null
		var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// A JSON null for a key that is present fails here at once, while an absent key
				// fails only after the loop.
				0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
				1 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
						"name", reader)
				-1 -> {
					// Keys other than id and name are dropped together with their values, so extra
					// fields do not stop parsing.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
        reader.endObject()
        return KPrinterCategoryDataModel(
			id = id ?: throw Util.missingProperty("id", "id", reader),
			name = name ?: throw Util.missingProperty("name", "name", reader)
		)
	}

    /**
     * Writes id and then name, always in that order, whatever order the input used.
     */
    override fun toJson(writer: JsonWriter, value_: KPrinterCategoryDataModel?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
        writer.beginObject()
        writer.name("id")
		idAdapter.toJson(writer, value_.id)
        writer.name("name")
		nameAdapter.toJson(writer, value_.name)
        writer.endObject()
	}
}
