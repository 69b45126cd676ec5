/*
 * Converts ProductSalesDiscountsDataModel to and from a JSON object with the keys sold, total and
 * average. fromJson reads each known key through a per-type adapter, skips unknown keys and tracks
 * the keys it saw in a bitmask. When all three appear it calls the constructor directly. Otherwise
 * it uses a cached reflected default-argument constructor and passes the mask so missing
 * properties take their defaults. toJson writes all three keys in order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ProductSalesDiscountsDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductSalesDiscountsDataModel>() {
  /**
   * Indices 0, 1 and 2 from selectName map to sold, total and average in this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sold", "total", "average")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "sold")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "total")

  /**
   * Cached after the first incomplete object; Volatile makes the cached value visible across
   * threads.
   */
  @Volatile
  private var constructorRef: Constructor<ProductSalesDiscountsDataModel>? = null

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("ProductSalesDiscountsDataModel").append(')')
     }

  override fun fromJson(reader: JsonReader): ProductSalesDiscountsDataModel {
    var sold: Double? = null
    var total: BigDecimal? = null
    var average: BigDecimal? = null
    // Bits 0 to 2 start set and are cleared as sold, total and average are read, even when the
    // JSON value is null.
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
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: only sold and total present gives -1 & ~1 & ~2 = 0xfffffffc, which is not
    // 0xfffffff8, so average is filled by its default through the reflected constructor.
    if (mask0 == 0xfffffff8.toInt()) {
      return ProductSalesDiscountsDataModel(
        sold = sold,
        total = total,
        average = average
      )
    } else {
      val localConstructor: Constructor<ProductSalesDiscountsDataModel> =
          this.constructorRef ?:
          ProductSalesDiscountsDataModel::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          BigDecimal::class.java, BigDecimal::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask marks the parameters that take defaults; the final null fills the marker
      // parameter.
      return localConstructor.newInstance(
          sold,
          total,
          average,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ProductSalesDiscountsDataModel?) {
    // A null model is rejected here; callers wanting null output must wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sold")
    nullableDoubleAdapter.toJson(writer, value.sold)
    writer.name("total")
    nullableBigDecimalAdapter.toJson(writer, value.total)
    writer.name("average")
    nullableBigDecimalAdapter.toJson(writer, value.average)
    writer.endObject()
  }
}
