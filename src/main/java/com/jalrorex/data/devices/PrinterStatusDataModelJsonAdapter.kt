/*
 * Converts a PrinterStatusDataModel to and from a JSON object with three string fields. fromJson
 * reads the names in any order into local variables and then builds the model, failing if any
 * field was null or absent. toJson writes the three fields in a fixed order. Both directions share
 * one String adapter and the same JSON names.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PrinterStatusDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PrinterStatusDataModel>() {
  /**
   * The position of each name here is the index selectName returns, so it must match the 0, 1 and
   * 2 branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("printer_brand",
      "printer_connection_type", "printer_status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "brand")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("PrinterStatusDataModel").append(')') }

  override fun fromJson(reader: JsonReader): PrinterStatusDataModel {
    var brand: String? = null
    var connectionType: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected at once, while a repeated name just overwrites the
        // earlier value.
        0 -> brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand",
            "printer_brand", reader)
        1 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectionType",
            "printer_connection_type", reader)
        2 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "printer_status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A name that never appeared leaves its variable null, and that is reported as a missing
    // property.
    return PrinterStatusDataModel(
        brand = brand ?: throw Util.missingProperty("brand", "printer_brand", reader),
        connectionType = connectionType ?: throw Util.missingProperty("connectionType",
            "printer_connection_type", reader),
        status = status ?: throw Util.missingProperty("status", "printer_status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PrinterStatusDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("printer_brand")
    stringAdapter.toJson(writer, value_.brand)
    writer.name("printer_connection_type")
    stringAdapter.toJson(writer, value_.connectionType)
    writer.name("printer_status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
