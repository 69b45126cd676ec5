/*
 * Reads and writes TwoFactorSettingsDataModel as a JSON object with the keys is_ecp, mobile_number
 * and force_two_factor. Both Boolean fields share one adapter. fromJson records the keys it saw in
 * a mask and takes the direct constructor only when all three appeared, and otherwise uses a
 * cached defaults constructor.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TwoFactorSettingsDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TwoFactorSettingsDataModel>() {
  /**
   * selectName gives 0 for is_ecp, 1 for mobile_number and 2 for force_two_factor, which matches
   * the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_ecp", "mobile_number",
      "force_two_factor")

  /**
   * The same Boolean adapter serves both is_ecp and force_two_factor, both on read and on write.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "enabled")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "mobileNumber")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("TwoFactorSettingsDataModel").append(')') }

  @kotlin.Suppress("UNCHECKED_CAST")
  @Volatile
  private var cachedConstructor: Constructor<TwoFactorSettingsDataModel>? = null

  public override fun fromJson(reader: JsonReader): TwoFactorSettingsDataModel {
    reader.beginObject()
    var enabled: Boolean? = null
    var mobileNumber: String? = null
    var forceTwoFactor: Boolean? = null
    // Each key read clears its bit (is_ecp is bit 0, force_two_factor is bit 2); a bit still set
    // later selects the declared default for that property.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          enabled = booleanAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          mobileNumber = stringAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          forceTwoFactor = booleanAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 needs all three keys; JSON with only is_ecp leaves 0xfffffffe, so mobileNumber
    // and forceTwoFactor come from their defaults via reflection.
    if (mask == 0xfffffff8.toInt()) {
      return TwoFactorSettingsDataModel(
        enabled = enabled,
        mobileNumber = mobileNumber,
        forceTwoFactor = forceTwoFactor
      )
    }
    // Cached after the first miss, so later partial objects skip the reflective lookup; the Int
    // slot takes the mask and the marker slot takes null.
    val localConstructor: Constructor<TwoFactorSettingsDataModel> = this.cachedConstructor ?:
        TwoFactorSettingsDataModel::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
    return localConstructor.newInstance(
      enabled,
      mobileNumber,
      forceTwoFactor,
      mask,
      null
    )
  }

  /**
   * Writing rejects a null model and emits all three keys, always in the same order that fromJson
   * lists them.
   */
  public override fun toJson(writer: JsonWriter, value_: TwoFactorSettingsDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_ecp")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.name("mobile_number")
    stringAdapter.toJson(writer, value_.mobileNumber)
    writer.name("force_two_factor")
    booleanAdapter.toJson(writer, value_.forceTwoFactor)
    writer.endObject()
  }
}
