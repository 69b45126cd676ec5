/*
 * Reads and writes TipPresetDataModel as a JSON object with the keys value, type and isDefault,
 * using separate BigDecimal, Int and Boolean adapters. fromJson tracks which keys were seen in a
 * bit mask. It builds the object directly when all three were present, and otherwise through a
 * reflectively cached defaults constructor.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

public class TipPresetDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TipPresetDataModel>() {
  /**
   * The positions 0 to 2 match the when branches in fromJson, and -1 marks a key that is not
   * listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("value", "type", "isDefault")

  private val decimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "value")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "default")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TipPresetDataModel").append(')') }

  @kotlin.Suppress("UNCHECKED_CAST")
  @Volatile
  private var cachedConstructor: Constructor<TipPresetDataModel>? = null

  public override fun fromJson(reader: JsonReader): TipPresetDataModel {
    reader.beginObject()
    var value: BigDecimal? = null
    var type: Int? = null
    var isDefault: Boolean? = null
    // Bits 0, 1 and 2 stand for value, type and isDefault and are cleared as each key is read,
    // even when the value is JSON null.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          value = decimalAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          type = integerAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          isDefault = booleanAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means all three low bits were cleared; JSON with only type gives -1 and 0x2.inv()
    // = 0xfffffffd, so that path goes to the constructor below.
    if (mask == 0xfffffff8.toInt()) {
      return TipPresetDataModel(
        value = value,
        type = type,
        default = isDefault
      )
    }
    // The constructor is looked up only while the cache is empty; the mask argument makes each
    // unread property fall back to its null default.
    val localConstructor: Constructor<TipPresetDataModel> = this.cachedConstructor ?:
        TipPresetDataModel::class.java.getDeclaredConstructor(BigDecimal::class.java,
        Int::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
    return localConstructor.newInstance(
      value,
      type,
      isDefault,
      mask,
      null
    )
  }

  /**
   * A null model throws instead of writing, and every key is always written in fixed order, with a
   * null property passed to its adapter as null.
   */
  public override fun toJson(writer: JsonWriter, value_: TipPresetDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    decimalAdapter.toJson(writer, value_.value)
    writer.name("type")
    integerAdapter.toJson(writer, value_.type)
    writer.name("isDefault")
    booleanAdapter.toJson(writer, value_.default)
    writer.endObject()
  }
}
