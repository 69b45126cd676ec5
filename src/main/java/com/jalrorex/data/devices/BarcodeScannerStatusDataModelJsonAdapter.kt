/*
 * Converts BarcodeScannerStatusDataModel to and from a JSON object with the keys scanner_brand and
 * scanner_type. fromJson steps through the object's names, matches each against the prebuilt
 * options, and reads both values through one shared String adapter. toJson writes the same two
 * keys in a fixed order. Both values must be present and non-null, or reading throws.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BarcodeScannerStatusDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BarcodeScannerStatusDataModel>() {
  /**
   * selectName returns each name's position in this list, 0 for scanner_brand and 1 for
   * scanner_type, and the when branches in fromJson depend on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("scanner_brand", "scanner_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "brand")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("BarcodeScannerStatusDataModel").append(')') }

  override fun fromJson(reader: JsonReader): BarcodeScannerStatusDataModel {
    var brand: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here at once instead of at the later missing-property check. If a key
        // appears twice, its later value overwrites the earlier one.
        0 -> brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand",
            "scanner_brand", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "scanner_type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its variable null, so building the model throws a
    // missing-property error naming both the Kotlin and JSON names.
    return BarcodeScannerStatusDataModel(
        brand = brand ?: throw Util.missingProperty("brand", "scanner_brand", reader),
        type = type ?: throw Util.missingProperty("type", "scanner_type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BarcodeScannerStatusDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("scanner_brand")
    stringAdapter.toJson(writer, value_.brand)
    writer.name("scanner_type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
