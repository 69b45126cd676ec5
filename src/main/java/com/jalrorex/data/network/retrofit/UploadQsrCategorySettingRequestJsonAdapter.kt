/*
 * Converts UploadQsrCategorySettingRequest to and from a JSON object whose one key,
 * all_categories, is a required boolean read and written through a Moshi boolean adapter fetched
 * at construction; unknown keys are skipped on read.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UploadQsrCategorySettingRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<UploadQsrCategorySettingRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("all_categories")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "allCategories")

  override fun toJson(writer: JsonWriter, value: UploadQsrCategorySettingRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("all_categories")
    booleanAdapter.toJson(writer, value.allCategories)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): UploadQsrCategorySettingRequest {
    var allCategories: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      // An explicit JSON null fails here, and a repeated key overwrites the earlier value.
      0 -> allCategories = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("allCategories", "all_categories", reader)
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    // A missing key is reported as a separate error, raised only after the whole object has been
    // consumed.
    return UploadQsrCategorySettingRequest(
        allCategories = allCategories ?: throw
            Util.missingProperty("allCategories", "all_categories", reader)
    )
  }

  /**
   * Capacity 53 is the exact length: 21 prefix characters, 31 for the type name and one closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("UploadQsrCategorySettingRequest").append(')')
  }
}
