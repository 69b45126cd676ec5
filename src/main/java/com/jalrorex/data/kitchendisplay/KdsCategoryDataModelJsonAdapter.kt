/*
 * Converts KdsCategoryDataModel to and from JSON with separate Int and String adapters. fromJson
 * requires both id and name and skips other keys. toJson writes id, then name.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class KdsCategoryDataModelJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<KdsCategoryDataModel>() {
	/**
	 * Indexes 0 and 1 here match the when branches in fromJson.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

	private val intAdapter: JsonAdapter<Int> =
		moshi.adapter(Int::class.java, emptySet(), "id")

	private val stringAdapter: JsonAdapter<String> =
		moshi.adapter(String::class.java, emptySet(), "name")

	override fun toString(): String =
		buildString(42) { append("GeneratedJsonAdapter(").append("KdsCategoryDataModel").append(')') }

	override fun fromJson(reader: JsonReader): KdsCategoryDataModel {
		var id: Int? = null
		var name: String? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// A JSON null for id or name throws unexpectedNull at once, and a duplicate key
				// overwrites the earlier value.
				0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
				1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// For {"id":3,"extra":true}, the extra key is skipped and the missing name throws
		// missingProperty here.
		return KdsCategoryDataModel(
			id = id ?: throw Util.missingProperty("id", "id", reader),
			name = name ?: throw Util.missingProperty("name", "name", reader),
		)
	}

	override fun toJson(
		writer: JsonWriter,
		model: KdsCategoryDataModel?,
	) {
		// A null model throws rather than being written as JSON null.
		if (model == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("id")
		intAdapter.toJson(writer, model.id)
		writer.name("name")
		stringAdapter.toJson(writer, model.name)
		writer.endObject()
	}
}
