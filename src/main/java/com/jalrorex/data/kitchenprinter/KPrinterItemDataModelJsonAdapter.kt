/*
 * Reads and writes a printer as a JSON object, matching its eight keys through options, whose
 * order fixes the index numbers in fromJson's when branches. To add or reorder a key, change
 * options, the when branches, the final constructor call and toJson together. Nested categories go
 * through a List adapter that Moshi builds for the element type KPrinterCategoryDataModel.
 */
package com.jalrorex.data.kitchenprinter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KPrinterItemDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<KPrinterItemDataModel>() {

	private val options: JsonReader.Options = JsonReader.Options.of("id", "mea_pk",
			"mobile_device_id", "printer_id", "name", "ip_address", "active", "categories")
    /**
     * One String adapter serves id, mobileId, printerId and name. The last argument only names the
     * property in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
		emptySet(), "id")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
		emptySet(), "merchantPkId")
    /**
     * Typed as nullable because ip_address accepts a JSON null, which fromJson stores without
     * throwing.
     */
    private val ipAddressAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
		emptySet(), "ipAddress")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
		emptySet(), "active")
    private val categoriesAdapter: JsonAdapter<List<KPrinterCategoryDataModel>> =
		moshi.adapter(Types.newParameterizedType(List::class.java, KPrinterCategoryDataModel::class.java),
		emptySet(), "categories")

	override fun toString(): String = StringBuilder(43).append("GeneratedJsonAdapter(")
			.append("KPrinterItemDataModel").append(')')
			.toString()

    override fun fromJson(reader: JsonReader): KPrinterItemDataModel {
		var id: String? = null
		var merchantPkId: Long? = null
		var mobileId: String? = null
		var printerId: String? = null
		var name: String? = null
		var ipAddress: String? = null
		var active: Boolean? = null
		var categories: List<KPrinterCategoryDataModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
			// selectName returns the key's index in options, or -1 for an unknown key. For
			// example, mobile_device_id gives 2 and mea_pk gives 1.
			when (reader.selectName(options)) {
				0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
						reader)
				1 -> merchantPkId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("merchantPkId",
						"mea_pk", reader)
				2 -> mobileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mobileId",
						"mobile_device_id", reader)
				3 -> printerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("printerId",
						"printer_id", reader)
				4 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
						reader)
				// This is the only branch without a null check, so ip_address: null and a missing
				// ip_address both leave null.
				5 -> ipAddress = ipAddressAdapter.fromJson(reader)
				6 -> active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active",
						"active", reader)
				// An empty categories array is accepted and gives an empty list. Only null, or a
				// missing key, fails.
				7 -> categories = categoriesAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("categories", "categories", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
        reader.endObject()
        // A required local that is still null here means its key never appeared, so
        // missingProperty reports both the Kotlin name and the JSON key, e.g. merchantPkId and
        // mea_pk.
        return KPrinterItemDataModel(
			id = id ?: throw Util.missingProperty("id", "id", reader),
			merchantPkId = merchantPkId ?: throw Util.missingProperty("merchantPkId", "mea_pk",
					reader),
			mobileId = mobileId ?: throw Util.missingProperty("mobileId", "mobile_device_id",
					reader),
			printerId = printerId ?: throw Util.missingProperty("printerId", "printer_id", reader),
			name = name ?: throw Util.missingProperty("name", "name", reader),
			ipAddress = ipAddress,
			active = active ?: throw Util.missingProperty("active", "active", reader),
			categories = categories ?: throw Util.missingProperty("categories", "categories",
					reader)
		)
	}

    /**
     * Writes all eight keys in options order. ipAddress goes through ipAddressAdapter, so whether
     * a null value appears in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: KPrinterItemDataModel?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
        writer.beginObject()
        writer.name("id")
		stringAdapter.toJson(writer, value_.id)
        writer.name("mea_pk")
		longAdapter.toJson(writer, value_.merchantPkId)
        writer.name("mobile_device_id")
		stringAdapter.toJson(writer, value_.mobileId)
        writer.name("printer_id")
		stringAdapter.toJson(writer, value_.printerId)
        writer.name("name")
		stringAdapter.toJson(writer, value_.name)
        writer.name("ip_address")
		ipAddressAdapter.toJson(writer, value_.ipAddress)
        writer.name("active")
		booleanAdapter.toJson(writer, value_.active)
        writer.name("categories")
		categoriesAdapter.toJson(writer, value_.categories)
        writer.endObject()
	}
}
