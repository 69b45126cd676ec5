/*
 * Reads and writes the top-level object whose single printers key holds an array of printer
 * objects. Each element is parsed by the List adapter that Moshi gives for KPrinterItemDataModel.
 * Other keys are skipped, so extra fields in the payload do not break parsing.
 */
package com.jalrorex.data.kitchenprinter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KitchenPrinterDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<KitchenPrinterDataModel>() {

	private val options: JsonReader.Options = JsonReader.Options.of("printers")
    private val printersAdapter: JsonAdapter<List<KPrinterItemDataModel>> =
		moshi.adapter(Types.newParameterizedType(List::class.java, KPrinterItemDataModel::class.java),
		emptySet(), "printers")

	override fun toString(): String = StringBuilder(45).append("GeneratedJsonAdapter(")
			.append("KitchenPrinterDataModel").append(')')
			.toString()

    override fun fromJson(reader: JsonReader): KitchenPrinterDataModel {
		var printers: List<KPrinterItemDataModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// An empty array is kept as an empty list. printers: null throws here, while a
				// missing key throws only after endObject.
				0 -> printers = printersAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("printers", "printers", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
        reader.endObject()
        return KitchenPrinterDataModel(
			printers = printers ?: throw Util.missingProperty("printers", "printers", reader)
		)
	}

    override fun toJson(writer: JsonWriter, value_: KitchenPrinterDataModel?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
        // The output holds only the printers key, so any skipped input keys are not written back.
        writer.beginObject()
        writer.name("printers")
		printersAdapter.toJson(writer, value_.printers)
        writer.endObject()
	}
}
