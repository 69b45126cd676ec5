/*
 * Converts TaxInfoDataModel to and from a JSON object whose four keys each hold a number. One
 * BigDecimal adapter, taken from Moshi at construction, reads and writes every field. Reading
 * gathers values into local nullable variables and skips unknown keys. The model is built only
 * after the object closes, so a missing key fails at the end while an explicit null fails at once.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

@Suppress("SpellCheckingInspection", "unused")
public class TaxInfoDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<TaxInfoDataModel>() {
  /**
   * The index order here drives the selectName branches below: 0 is state, 3 is custom.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("state", "city", "county",
      "custom")


  /**
   * All four fields share this adapter, since each is a non-null BigDecimal with no qualifiers.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "state")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TaxInfoDataModel").append(')') }

  public override fun fromJson(reader: JsonReader): TaxInfoDataModel {
    var state: BigDecimal? = null
    var city: BigDecimal? = null
    var county: BigDecimal? = null
    var custom: BigDecimal? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options, for example a "zip" key, whose name and
      // value are then skipped.
      when (reader.selectName(options)) {
        0 -> state = bigDecimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
            "state", reader)
        1 -> city = bigDecimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("city", "city",
            reader)
        2 -> county = bigDecimalAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("county", "county", reader)
        3 -> custom = bigDecimalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("custom",
            "custom", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Duplicate keys are accepted, and the last value read for a key wins.
    return TaxInfoDataModel(
        state = state ?: throw Util.missingProperty("state", "state", reader),
        city = city ?: throw Util.missingProperty("city", "city", reader),
        county = county ?: throw Util.missingProperty("county", "county", reader),
        custom = custom ?: throw Util.missingProperty("custom", "custom", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TaxInfoDataModel?) {
    // Null is refused rather than written as JSON null, and wrapping with nullSafe allows it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("state")
    bigDecimalAdapter.toJson(writer, value_.state)
    writer.name("city")
    bigDecimalAdapter.toJson(writer, value_.city)
    writer.name("county")
    bigDecimalAdapter.toJson(writer, value_.county)
    writer.name("custom")
    bigDecimalAdapter.toJson(writer, value_.custom)
    writer.endObject()
  }
}
