/*
 * Reads and writes FlashReportsDiscountsDataModel as a JSON object with the keys sold, total and
 * discountsTypes, passing each value to a per-property adapter from the Moshi instance. While
 * reading, a bitmask records which keys appeared. If all three did, the plain constructor runs.
 * Otherwise a mask-taking constructor, found by reflection and cached, fills in defaults. Writing
 * emits all three keys in a fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

@Suppress("unused")
public class FlashReportsDiscountsDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FlashReportsDiscountsDataModel>() {
  /**
   * Positions here are the indexes selectName returns, and the when branches below match on them,
   * so reordering means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sold", "total",
      "discountsTypes")

  private val soldAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "sold")

  private val totalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "total")

  private val discountsTypesAdapter: JsonAdapter<List<FlashReportsItemDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FlashReportsItemDataModel::class.java), emptySet(), "discountsTypes")

  /**
   * Looked up on the first read that lacks a key and reused afterwards; threads racing here may
   * each look it up, and either result is kept.
   */
  @Volatile
  private var constructorCache: Constructor<FlashReportsDiscountsDataModel>? = null

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("FlashReportsDiscountsDataModel").append(')')
      }

  override fun fromJson(reader: JsonReader): FlashReportsDiscountsDataModel {
    reader.beginObject()
    var sold: Double? = null
    var total: BigDecimal? = null
    var discountsTypes: List<FlashReportsItemDataModel>? = null
    // All bits start set, and each key read clears its own bit, so the set bits left at the end
    // mark properties the JSON never mentioned.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          sold = soldAdapter.fromJson(reader)
          // A key present with a JSON null still clears its bit, so null is passed to the model
          // instead of any declared default.
          mask = mask and 1.inv()
        }
        1 -> {
          total = totalAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
        2 -> {
          discountsTypes = discountsTypesAdapter.fromJson(reader)
          mask = mask and 4.inv()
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
    if (mask == -8) {
      return FlashReportsDiscountsDataModel(sold, total, discountsTypes)
    }
    val localConstructor = constructorCache
    if (localConstructor == null) {
      @Suppress("UNCHECKED_CAST")
      val localConstructor =
          FlashReportsDiscountsDataModel::class.java.getDeclaredConstructor(Double::class.javaObjectType,
        BigDecimal::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorCache = it
      }

      // The trailing null fills the marker parameter, and each set mask bit makes the constructor
      // substitute that argument's declared default.
      return localConstructor.newInstance(sold, total, discountsTypes, mask, null)

    }

    return localConstructor.newInstance(sold, total, discountsTypes, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: FlashReportsDiscountsDataModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("sold")
    soldAdapter.toJson(writer, value.sold)

    writer.name("total")
    totalAdapter.toJson(writer, value.total)

    writer.name("discountsTypes")
    discountsTypesAdapter.toJson(writer, value.discountsTypes)

    writer.endObject()
  }
}
