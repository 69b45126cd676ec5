/*
 * Converts UploadKitchenRequest to and from a JSON object with one known key, displays. Its list
 * is read and written by a Moshi adapter for List<Display>.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UploadKitchenRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UploadKitchenRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("displays")

  private val displaysAdapter: JsonAdapter<List<Display>> = moshi.adapter<List<Display>>(Types.newParameterizedType(List::class.java,
      Display::class.java), emptySet(), "displays")

  /**
   * Capacity 42 is the length of GeneratedJsonAdapter(UploadKitchenRequest): 21 + 20 + 1.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UploadKitchenRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): UploadKitchenRequest {
    var displays: List<Display>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null displays value throws here, and a repeated key keeps its last value.
        0 -> displays = displaysAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displays",
            "displays", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here with displays still null means the key never appeared, so missingProperty
    // throws.
    return UploadKitchenRequest(
        displays = displays ?: throw Util.missingProperty("displays", "displays", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UploadKitchenRequest?) {
    // Null input throws, so callers that need null must wrap this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displays")
    displaysAdapter.toJson(writer, value.displays)
    writer.endObject()
  }
}
