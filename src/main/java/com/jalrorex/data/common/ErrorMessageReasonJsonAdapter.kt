/*
 * Decodes and encodes ErrorMessageReason as a JSON object with a single entity key, handing the
 * value to the EntityDataModel adapter supplied by Moshi.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.EntityDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ErrorMessageReasonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorMessageReason>() {
  private val options: JsonReader.Options = JsonReader.Options.of("entity")

  private val entityAdapter: JsonAdapter<EntityDataModel> =
      moshi.adapter(EntityDataModel::class.java, emptySet(), "entity")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ErrorMessageReason").append(')') }

  override fun fromJson(reader: JsonReader): ErrorMessageReason {
    var entity: EntityDataModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A present but null entity throws immediately, naming both the property and the JSON key.
        0 -> entity = entityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entity", "entity",
            reader)
        else -> {}
      }
    }
    reader.endObject()
    // Reached after the whole object is consumed; if entity never appeared, decoding fails, and
    // the failure propagates up through ErrorMessage and ErrorDataModel decoding.
    return ErrorMessageReason(
        entity = entity ?: throw Util.missingProperty("entity", "entity", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ErrorMessageReason?) {
    // Null values need nullSafe(); this adapter only writes a non-null reason.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entity")
    entityAdapter.toJson(writer, value_.entity)
    writer.endObject()
  }
}
