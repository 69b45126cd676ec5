/*
 * Reads and writes FlashReportsRefundsDataModel as a JSON object using Moshi adapters for an Int,
 * a nullable Double and a nullable BigDecimal. fromJson records in a bitmask which of the three
 * names appeared. If any are absent, it builds the model through the cached synthetic defaults
 * constructor, so the class defaults apply.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

@Suppress("PrivatePropertyName")
class FlashReportsRefundsDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FlashReportsRefundsDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("nameResId", "sold", "total")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "nameResId")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "sold")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "total")

  @Volatile
  private var constructorRef: Constructor<FlashReportsRefundsDataModel>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("FlashReportsRefundsDataModel").append(')')
  }

  override fun fromJson(reader: JsonReader): FlashReportsRefundsDataModel {
    // The 0 is only a placeholder: if nameResId is never read, bit 0 stays set and the defaults
    // constructor replaces it with the refunds string resource.
    var nameResId1: Int? = 0
    var sold1: Double? = null
    var total1: BigDecimal? = null
    var mask0 = -1
    reader.beginObject()
     while (reader.hasNext()) {
       when (reader.selectName(options)) {
         0 -> {
             // nameResId is non-null, so an explicit JSON null fails here instead of falling back
             // to the default.
             nameResId1 = intAdapter.fromJson(reader) ?: throw
                 Util.unexpectedNull("nameResId", "nameResId", reader)
             mask0 = mask0 and 0xfffffffe.toInt()
         }
         1 -> {
           sold1 = nullableDoubleAdapter.fromJson(reader)
           mask0 = mask0 and 0xfffffffd.toInt()
         }
         2 -> {
           total1 = nullableBigDecimalAdapter.fromJson(reader)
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
     // This branch requires every bit to be cleared, so nameResId1 was assigned a non-null value
     // and the cast holds. For example, {"sold": 2} leaves 0xfffffffd, which takes the reflective
     // path with nameResId and total defaulted.
     return if (mask0 == 0xfffffff8.toInt()) {
       // All parameters with defaults are set, invoke the constructor directly
       FlashReportsRefundsDataModel(
           nameResId = nameResId1 as Int,
           sold = sold1,
           total = total1
       )
     } else {
       // Reflectively invoke the synthetic defaults constructor
       @Suppress("UNCHECKED_CAST")
       (this.constructorRef ?:
       FlashReportsRefundsDataModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
           Double::class.javaObjectType, BigDecimal::class.java, Int::class.javaPrimitiveType!!,
           Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
           nameResId1, sold1, total1, mask0, null)
     }
  }

  /**
   * Emits the resource id as a plain number, followed by sold and total, in options order.
   */
  override fun toJson(writer: JsonWriter, value_: FlashReportsRefundsDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nameResId")
    intAdapter.toJson(writer, value_.nameResId)
    writer.name("sold")
    nullableDoubleAdapter.toJson(writer, value_.sold)
    writer.name("total")
    nullableBigDecimalAdapter.toJson(writer, value_.total)
    writer.endObject()
  }

}
