/*
 * Reads and writes FeedbackDataModel as a JSON object with a single created_date key. fromJson
 * reads that value through Moshi's String adapter, skips any other key, and records in mask0
 * whether the key was seen. toJson writes the one field back. constructorCache is filled lazily,
 * the first time an object arrives without created_date.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeedbackDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FeedbackDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("created_date")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "createdDate")

  @Volatile
  private var constructorCache: Constructor<FeedbackDataModel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"FeedbackDataModel"})"

  override fun fromJson(reader: JsonReader): FeedbackDataModel {
    var createdDate: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          createdDate = stringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means bit 0 was cleared, so created_date was present. An object without that key
    // leaves mask0 at -1, and the defaults constructor applies the null default.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FeedbackDataModel(createdDate)
    }
    // The constructor is reflected once and then reused from the @Volatile cache on later calls.
    val localConstructor: Constructor<FeedbackDataModel> = this.constructorCache ?:
        FeedbackDataModel::class.java.getDeclaredConstructor(String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorCache = it }
    return localConstructor.newInstance(createdDate, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: FeedbackDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("created_date")
    stringAdapter.toJson(writer, value_.createdDate)
    writer.endObject()
  }
}
