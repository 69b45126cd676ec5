/*
 * Moshi adapter for DiscountDataModel. fromJson reads keys by their index in options and clears a
 * mask bit for each optional property it sees. After the object closes, it builds the model
 * directly, or through a cached default-filling constructor when some keys were absent. toJson
 * writes all six keys in a fixed order.
 */
package com.jalrorex.data.common.inventory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

internal class DiscountDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiscountDataModel>() {
  /**
   * Positions here are the branch numbers in fromJson; id is index 0 and so owns mask bit 0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "color", "type",
      "percentage", "amount")

  private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Shared by percentage and amount; the last argument only names the property in error messages.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "percentage")

  /**
   * Filled on the first use of the default-filling path and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<DiscountDataModel>? = null

  /**
   * 39 is the exact length: 21 for the prefix, 17 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DiscountDataModel").append(')')
    }

  override fun fromJson(reader: JsonReader): DiscountDataModel {
    var id: Long? = null
    var name: String? = null
    var color: String? = null
    var type: String? = null
    var percentage: BigDecimal? = null
    var amount: BigDecimal? = null
    // All bits are set at the start; bit i is cleared when the property at option index i is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for id fails immediately; id has no default, so it leaves the mask alone.
          id = idAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          color = stringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          type = stringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          percentage = bigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          amount = bigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc1 has bits 1 to 5 clear and bit 0 set, so it matches only when all five optional
    // keys were read. With {"id":5,"name":"x"} the mask is 0xfffffffd, and the reflective path
    // fills color, type, percentage and amount from their defaults.
    if (mask0 == 0xffffffc1.toInt()) {
      return DiscountDataModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name,
        color = color,
        type = type,
        percentage = percentage,
        amount = amount,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: DiscountDataModel::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, BigDecimal::class.java, BigDecimal::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // An absent id still throws here; the trailing mask and null marker tell the synthetic
      // constructor which defaults to apply.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name,
        color,
        type,
        percentage,
        amount,
        mask0,
        null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DiscountDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("color")
    stringAdapter.toJson(writer, value_.color)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("percentage")
    bigDecimalAdapter.toJson(writer, value_.percentage)
    writer.name("amount")
    bigDecimalAdapter.toJson(writer, value_.amount)
    writer.endObject()
  }
}
