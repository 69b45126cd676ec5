/*
 * Reads and writes ErrorDataModel as a JSON object keyed error_type, error_message and message,
 * delegating strings and the nested ErrorMessage to adapters obtained from Moshi. fromJson records
 * which keys appeared in a bitmask and then picks either the plain constructor or the
 * default-argument constructor. toJson always writes all three names, nulls included.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error_type", "error_message",
      "message")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "errorType")

  private val errorMessageAdapter: JsonAdapter<ErrorMessage?> = moshi.adapter(ErrorMessage::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ErrorDataModel>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ErrorDataModel").append(')') }

  override fun fromJson(reader: JsonReader): ErrorDataModel {
    var errorType: String? = null
    var errorMessage: String? = null
    var message: ErrorMessage? = null
    // Starts with every bit set; each key read clears its bit, so bits still set mark properties
    // that will take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped, so extra fields in the error body don't fail decoding.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          errorType = stringAdapter.fromJson(reader)
          mask0 = mask0 and (0x1).inv()
        }
        1 -> {
          errorMessage = stringAdapter.fromJson(reader)
          mask0 = mask0 and (0x2).inv()
        }
        2 -> {
          message = errorMessageAdapter.fromJson(reader)
          mask0 = mask0 and (0x4).inv()
        }
        else -> {}
      }
    }
    reader.endObject()
    // All three properties present: no defaults needed
    if (mask0 == 0xfffffff8.toInt()) {
      return ErrorDataModel(errorType, errorMessage, message)
    } else {
      // Some key was absent. For example, a body with only error_message leaves mask0 at
      // 0xfffffffd, so bits 0 and 2 stay set and errorType and message take their defaults. The
      // reflective constructor is looked up once and cached in the volatile field.
      val localConstructor: Constructor<ErrorDataModel> = constructorRef ?:
          ErrorDataModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          ErrorMessage::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { constructorRef = it }
      return localConstructor.newInstance(errorType, errorMessage, message, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ErrorDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error_type")
    stringAdapter.toJson(writer, value_.errorType)
    writer.name("error_message")
    stringAdapter.toJson(writer, value_.errorMessage)
    writer.name("message")
    errorMessageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
