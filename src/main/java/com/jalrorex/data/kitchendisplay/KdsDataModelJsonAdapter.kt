/*
 * Converts KdsDataModel to and from a JSON object whose only known key is displays. The list
 * itself is handed to a Moshi adapter for lists of KdsItemDataModel.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KdsDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<KdsDataModel>() {
  /**
   * Index 0 of these options is the branch matched in fromJson, so any added name needs a matching
   * case there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("displays")

  private val displaysAdapter: JsonAdapter<List<KdsItemDataModel>> =
      moshi.adapter<List<KdsItemDataModel>>(Types.newParameterizedType(List::class.java,
      KdsItemDataModel::class.java), emptySet(), "displays")

  /**
   * Capacity 34 is the exact length of GeneratedJsonAdapter(KdsDataModel): 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("KdsDataModel").append(')')
  }

  override fun fromJson(reader: JsonReader): KdsDataModel {
    var displays: List<KdsItemDataModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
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
    // A missing displays key throws here. An explicit null already threw inside the loop, and a
    // repeated key keeps its last value.
    return KdsDataModel(
        displays = displays ?: throw Util.missingProperty("displays", "displays", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: KdsDataModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("displays")
    displaysAdapter.toJson(writer, value.displays)
    writer.endObject()
  }
}
