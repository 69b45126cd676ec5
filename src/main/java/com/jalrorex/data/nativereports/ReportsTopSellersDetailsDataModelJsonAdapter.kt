/*
 * Reads and writes the top-sellers report as JSON with Moshi. fromJson walks the object once and
 * hands each known name to a nested adapter built in the constructor. It records which fields
 * appeared in a bit mask, and that mask decides whether the plain constructor or Kotlin's defaults
 * constructor builds the result. toJson writes all four names in a fixed order.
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

class ReportsTopSellersDetailsDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReportsTopSellersDetailsDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("categories", "items", "total",
      "totalSold")

  private val nullableListOfReportsTopSellerCategoryDataModelAdapter:
      JsonAdapter<List<ReportsTopSellerCategoryDataModel>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ReportsTopSellerCategoryDataModel::class.java), emptySet(), "categories")

  private val nullableListOfReportsTopSellerItemDataModelAdapter:
      JsonAdapter<List<ReportsTopSellerItemDataModel>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ReportsTopSellerItemDataModel::class.java), emptySet(), "items")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "total")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "totalSold")

  /**
   * Looked up on the first fromJson call that needs defaults and reused after that; it is volatile
   * so other threads see the cached value, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ReportsTopSellersDetailsDataModel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ReportsTopSellersDetailsDataModel" +
      ")"

  override fun fromJson(reader: JsonReader): ReportsTopSellersDetailsDataModel {
    var categories: List<ReportsTopSellerCategoryDataModel>? = null
    var items: List<ReportsTopSellerItemDataModel>? = null
    var total: BigDecimal? = null
    var totalSold: Double? = null
    // All bits start set, meaning every parameter takes its default; reading a field clears its
    // bit, from categories at bit 0 through totalSold at bit 3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          categories = nullableListOfReportsTopSellerCategoryDataModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          items = nullableListOfReportsTopSellerItemDataModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          total = nullableBigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          totalSold = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Names outside the four options are skipped together with their value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all four fields present, only bits 0 to 3 are cleared, which gives 0xfffffff0.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReportsTopSellersDetailsDataModel(
          categories = categories,
          items = items,
          total = total,
          totalSold = totalSold
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (most parameters have defaults)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ReportsTopSellersDetailsDataModel> = this.constructorRef ?:
          ReportsTopSellersDetailsDataModel::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, BigDecimal::class.java, Double::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the defaults constructor which arguments to replace. If only total
      // appeared, the mask is 0xfffffffb, so bits 0, 1 and 3 stay set and categories, items and
      // totalSold take their defaults. The last argument is the constructor's marker, passed as
      // null.
      return localConstructor.newInstance(
          categories,
          items,
          total,
          totalSold,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ReportsTopSellersDetailsDataModel?) {
    if (value == null) {
      // A null report is rejected here instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categories")
    nullableListOfReportsTopSellerCategoryDataModelAdapter.toJson(writer, value.categories)
    writer.name("items")
    nullableListOfReportsTopSellerItemDataModelAdapter.toJson(writer, value.items)
    writer.name("total")
    nullableBigDecimalAdapter.toJson(writer, value.total)
    writer.name("totalSold")
    nullableDoubleAdapter.toJson(writer, value.totalSold)
    writer.endObject()
  }
}
