/*
 * Reads and writes FlashReportsItemDataModel as a JSON object with the keys name, sold, total and
 * total_with_modifier, the last one mapped to totalWithModifier. Each key read clears a bit in a
 * mask. When all four keys were read, the plain constructor runs. Otherwise a cached mask-taking
 * constructor fills in defaults for the missing properties.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

@Suppress("unused")
public class FlashReportsItemDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FlashReportsItemDataModel>() {
  /**
   * Index 3 holds the snake_case key; only here and in toJson do the JSON name and the property
   * name differ.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "sold", "total",
      "total_with_modifier")

  private val nameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val soldAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "sold")

  /**
   * Shared by total and totalWithModifier, because both are nullable BigDecimal values.
   */
  private val totalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "total")

  @Volatile
  private var constructorCache: Constructor<FlashReportsItemDataModel>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("FlashReportsItemDataModel").append(')')
      }

  override fun fromJson(reader: JsonReader): FlashReportsItemDataModel {
    reader.beginObject()
    var name: String? = null
    var sold: Double? = null
    var total: BigDecimal? = null
    var totalWithModifier: BigDecimal? = null
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nameAdapter.fromJson(reader)
          mask = mask and 1.inv()
        }
        1 -> {
          sold = soldAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
        2 -> {
          total = totalAdapter.fromJson(reader)
          mask = mask and 4.inv()
        }
        3 -> {
          // A JSON null still clears the 8 bit, so the property ends up null rather than taking
          // its default.
          totalWithModifier = totalAdapter.fromJson(reader)
          mask = mask and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property was present, so no defaults are needed.
    if (mask == -16) {
      return FlashReportsItemDataModel(name, sold, total, totalWithModifier)
    }
    // Found by reflection on the first read that lacks a key, then kept in the volatile field for
    // later reads.
    val localConstructor = constructorCache
    if (localConstructor == null) {
      @Suppress("UNCHECKED_CAST")
      val localConstructor =
          FlashReportsItemDataModel::class.java.getDeclaredConstructor(String::class.java,
        Double::class.javaObjectType, BigDecimal::class.java, BigDecimal::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorCache = it
      }

      return localConstructor.newInstance(name, sold, total, totalWithModifier, mask, null)

    }

    return localConstructor.newInstance(name, sold, total, totalWithModifier, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: FlashReportsItemDataModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("name")
    nameAdapter.toJson(writer, value.name)

    writer.name("sold")
    soldAdapter.toJson(writer, value.sold)

    writer.name("total")
    totalAdapter.toJson(writer, value.total)

    // Written under the snake_case key, so output read back through fromJson lands in
    // totalWithModifier again.
    writer.name("total_with_modifier")
    totalAdapter.toJson(writer, value.totalWithModifier)

    writer.endObject()
  }
}
