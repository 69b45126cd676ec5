/*
 * Reads and writes ProductSalesCategorySalesDataModel as a JSON object with the keys sold, total,
 * average and categories. fromJson walks the object once, matches each key to its slot in options
 * and hands the value to a per-type adapter taken from Moshi at construction. toJson writes the
 * four keys back in that fixed order. A bitmask records which keys appeared. If all four did, the
 * primary constructor is called directly; otherwise a reflected default-argument constructor is
 * looked up once, cached in constructorRef and given the mask so absent properties take their
 * declared defaults.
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

class ProductSalesCategorySalesDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductSalesCategorySalesDataModel>() {
  /**
   * The order here fixes the indices selectName returns: 0 sold, 1 total, 2 average, 3 categories;
   * any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sold", "total", "average",
      "categories")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "sold")

  /**
   * Serves both total and average.
   */
  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "total")

  private val nullableListOfProductSalesCategoryDataModelAdapter:
      JsonAdapter<List<ProductSalesCategoryDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProductSalesCategoryDataModel::class.java), emptySet(), "categories")

  /**
   * Volatile so a constructor cached by one thread is seen by others; two first calls at the same
   * time may each do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ProductSalesCategorySalesDataModel>? = null

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("ProductSalesCategorySalesDataModel").append(')')
     }

  override fun fromJson(reader: JsonReader): ProductSalesCategorySalesDataModel {
    var sold: Double? = null
    var total: BigDecimal? = null
    var average: BigDecimal? = null
    var categories: List<ProductSalesCategoryDataModel>? = null
    // Starts with every bit set, and each key seen clears its own bit, from bit 0 for sold to bit
    // 3 for categories. A repeated key clears the same bit again, and its later value replaces the
    // earlier one.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          sold = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          total = nullableBigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          average = nullableBigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          categories = nullableListOfProductSalesCategoryDataModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An explicit JSON null still clears its bit. Example: all four keys present gives 0xfffffff0;
    // with categories missing, bit 3 stays set, the mask is 0xfffffff8 and the else branch runs.
    if (mask0 == 0xfffffff0.toInt()) {
      return ProductSalesCategorySalesDataModel(
        sold = sold,
        total = total,
        average = average,
        categories = categories
      )
    } else {
      val localConstructor: Constructor<ProductSalesCategorySalesDataModel> =
          this.constructorRef ?:
          ProductSalesCategorySalesDataModel::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          BigDecimal::class.java, BigDecimal::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in the mask tell the default-argument constructor which parameters to replace
      // with their defaults; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          sold,
          total,
          average,
          categories,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ProductSalesCategorySalesDataModel?) {
    if (value == null) {
      // Throws instead of writing JSON null; a nullable value needs the nullSafe() wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sold")
    nullableDoubleAdapter.toJson(writer, value.sold)
    writer.name("total")
    nullableBigDecimalAdapter.toJson(writer, value.total)
    writer.name("average")
    nullableBigDecimalAdapter.toJson(writer, value.average)
    writer.name("categories")
    nullableListOfProductSalesCategoryDataModelAdapter.toJson(writer, value.categories)
    writer.endObject()
  }
}
