/*
 * Converts StreetAddressDataModel to and from a JSON object with the keys address1, address2,
 * city, state and zip_code, all through one shared nullable String adapter. Reading records in a
 * bit mask which keys appeared. It then calls the primary constructor if all five were present, or
 * otherwise a cached defaults constructor so that omitted properties take their declared defaults.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StreetAddressDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StreetAddressDataModel>() {
  /**
   * The index order is what the when branches in fromJson rely on: selectName gives 0 for address1
   * up to 4 for zip_code, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("address1", "address2", "city",
      "state", "zip_code")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "address1")

  /**
   * A capacity of 44 is the exact length of the text built here: 21 characters of prefix, 22 of
   * class name and one parenthesis.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("StreetAddressDataModel").append(')') }

  @kotlin.Suppress("UNCHECKED_CAST")
  @Volatile
  private var cachedConstructor: Constructor<StreetAddressDataModel>? = null

  public override fun fromJson(reader: JsonReader): StreetAddressDataModel {
    reader.beginObject()
    var address1: String? = null
    var address2: String? = null
    var city: String? = null
    var state: String? = null
    var zipCode: String? = null
    // Starts with all bits set, and each key read clears its own bit (address1 is bit 0, zip_code
    // is bit 4), so a bit still set means the property was absent; a key given as JSON null still
    // clears its bit and passes null explicitly.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          address1 = stringAdapter.fromJson(reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          address2 = stringAdapter.fromJson(reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          city = stringAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          state = stringAdapter.fromJson(reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          zipCode = stringAdapter.fromJson(reader)
          mask = mask and 0x10.inv()
        }
        -1 -> {
          // An unknown key's name and value are both consumed, so the loop stays on key
          // boundaries.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All five low bits cleared equals 0xffffffe0; JSON holding only city leaves -1 and 0x4.inv()
    // = 0xfffffffb, so the defaults constructor runs with bits 0, 1, 3 and 4 set.
    if (mask == 0xffffffe0.toInt()) {
      return StreetAddressDataModel(
        address1 = address1,
        address2 = address2,
        city = city,
        state = state,
        zipCode = zipCode
      )
    }
    // The trailing Int and marker parameters form Kotlin's synthetic defaults-constructor
    // signature, in which each set mask bit makes that argument take its declared default.
    val localConstructor: Constructor<StreetAddressDataModel> = this.cachedConstructor ?:
        StreetAddressDataModel::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor =
        it }
    return localConstructor.newInstance(
      address1,
      address2,
      city,
      state,
      zipCode,
      mask,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StreetAddressDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("address1")
    stringAdapter.toJson(writer, value_.address1)
    writer.name("address2")
    stringAdapter.toJson(writer, value_.address2)
    writer.name("city")
    stringAdapter.toJson(writer, value_.city)
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.name("zip_code")
    stringAdapter.toJson(writer, value_.zipCode)
    writer.endObject()
  }
}
