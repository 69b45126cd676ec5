/*
 * Reads and writes Display JSON with one shared String adapter for its three keys. fromJson stores
 * the value of each known key and skips unknown keys, then builds the Display only if all three
 * were seen. toJson writes kds_id, name and ip_address in that order.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DisplayJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<Display>() {
	private val options: JsonReader.Options =
		JsonReader.Options.of("kds_id", "name", "ip_address")

	private val stringAdapter: JsonAdapter<String> =
		moshi.adapter(
			String::class.java,
			emptySet(),
			"kdsId",
		)

	override fun toString(): String =
		buildString(29) { append("GeneratedJsonAdapter(").append("Display").append(')') }

	override fun fromJson(reader: JsonReader): Display {
		var kdsId: String? = null
		var name: String? = null
		var ipAddress: String? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// A JSON null for a known key fails at once with unexpectedNull, and a repeated
				// key keeps its last value.
				0 -> kdsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kdsId", "kds_id", reader)
				1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
				2 -> ipAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ipAddress", "ip_address", reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Absent keys are checked only after the whole object is read, so
		// {"kds_id":"a","name":"b"} fails here with missingProperty for ipAddress.
		return Display(
			kdsId ?: throw Util.missingProperty("kdsId", "kds_id", reader),
			name ?: throw Util.missingProperty("name", "name", reader),
			ipAddress ?: throw Util.missingProperty("ipAddress", "ip_address", reader),
		)
	}

	override fun toJson(
		writer: JsonWriter,
		display: Display?,
	) {
		// A null input throws instead of being written as JSON null.
		if (display == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("kds_id")
		stringAdapter.toJson(writer, display.kdsId)
		writer.name("name")
		stringAdapter.toJson(writer, display.name)
		writer.name("ip_address")
		stringAdapter.toJson(writer, display.ipAddress)
		writer.endObject()
	}
}
