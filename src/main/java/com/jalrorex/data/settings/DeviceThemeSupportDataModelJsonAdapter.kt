/*
 * Reads and writes DeviceThemeSupportDataModel JSON with Moshi, using one delegate per property
 * and an options table whose indexes select the branch in fromJson. Both properties are non-null
 * and have no defaults. fromJson therefore rejects a null value at once and a missing key after
 * the object closes, and then calls the constructor directly.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeviceThemeSupportDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceThemeSupportDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("theme_switching_enabled", "themes")

  private val themeSwitchingEnabledAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "themeSwitchingEnabled")

  private val themesAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "themes")

  /**
   * The capacity of 49 is the exact length: 21 for "GeneratedJsonAdapter(", 27 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("DeviceThemeSupportDataModel").append(')')
    }

  override fun fromJson(reader: JsonReader): DeviceThemeSupportDataModel {
    reader.beginObject()
    var themeSwitchingEnabled: Boolean? = null
    var themes: List<String>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null fails at once, naming both the property and its key. A repeated key keeps
          // the last value.
          themeSwitchingEnabled = themeSwitchingEnabledAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("themeSwitchingEnabled", "theme_switching_enabled", reader)
        }
        1 -> {
          themes = themesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("themes", "themes",
              reader)
        }
        -1 -> {
          // Unknown keys are skipped with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A local that is still null means its key never appeared, which is reported as a missing
    // property.
    return DeviceThemeSupportDataModel(
        themeSwitchingEnabled = themeSwitchingEnabled ?: throw
            Util.missingProperty("themeSwitchingEnabled", "theme_switching_enabled", reader),
        themes = themes ?: throw Util.missingProperty("themes", "themes", reader)
    )
  }

  /**
   * Writes both keys in options order. A null model throws unless the adapter is wrapped with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DeviceThemeSupportDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("theme_switching_enabled")
    themeSwitchingEnabledAdapter.toJson(writer, value_.themeSwitchingEnabled)
    writer.name("themes")
    themesAdapter.toJson(writer, value_.themes)
    writer.endObject()
  }
}
