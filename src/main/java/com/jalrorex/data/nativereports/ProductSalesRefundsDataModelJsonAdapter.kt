/*
 * Maps ProductSalesRefundsDataModel to and from a JSON object with the keys sold and total.
 * fromJson matches keys through options, reads values with the nullable Double and BigDecimal
 * adapters and skips any other key. A two-bit mask then chooses between the direct constructor and
 * a cached reflected default-argument constructor. toJson always writes both keys, sold first.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ProductSalesRefundsDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductSalesRefundsDataModel>() {
  /**
   * selectName yields 0 for sold, 1 for total and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sold", "total")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "sold")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "total")

  /**
   * Looked up only when a key is missing, then reused; Volatile publishes it to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<ProductSalesRefundsDataModel>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ProductSalesRefundsDataModel").append(')')
     }

  override fun fromJson(reader: JsonReader): ProductSalesRefundsDataModel {
    var sold: Double? = null
    var total: BigDecimal? = null
    // Bit 0 tracks sold and bit 1 tracks total; a key that appears twice keeps its last value.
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
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys present clears both bits, giving 0xfffffffc; an object holding only total leaves
    // 0xfffffffd and takes the reflected path.
    if (mask0 == 0xfffffffc.toInt()) {
      return ProductSalesRefundsDataModel(
        sold = sold,
        total = total
      )
    } else {
      val localConstructor: Constructor<ProductSalesRefundsDataModel> =
          this.constructorRef ?:
          ProductSalesRefundsDataModel::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          BigDecimal::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which parameters to default; null is passed for the marker
      // parameter.
      return localConstructor.newInstance(
          sold,
          total,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ProductSalesRefundsDataModel?) {
    // Null models are refused; wrap the adapter with nullSafe() to allow them.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sold")
    nullableDoubleAdapter.toJson(writer, value.sold)
    writer.name("total")
    nullableBigDecimalAdapter.toJson(writer, value.total)
    writer.endObject()
  }
}
