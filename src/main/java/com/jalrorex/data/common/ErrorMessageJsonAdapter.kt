/*
 * Decodes ErrorMessage from a JSON object whose only used key is reason, delegating the value to
 * Moshi's ErrorMessageReason adapter.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ErrorMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("reason")

  private val reasonAdapter: JsonAdapter<ErrorMessageReason> =
      moshi.adapter(ErrorMessageReason::class.java, emptySet(), "reason")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ErrorMessage").append(')') }

  override fun fromJson(reader: JsonReader): ErrorMessage {
    var reason: ErrorMessageReason? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Other keys are skipped without error.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null reason fails at once with a JsonDataException rather than being treated
        // as absent.
        0 -> reason = reasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason",
            "reason", reader)
        else -> {}
      }
    }
    reader.endObject()
    // A body with no reason key, such as {}, throws a missing-property error here, so the error
    // body's whole message object fails to decode.
    return ErrorMessage(
        reason = reason ?: throw Util.missingProperty("reason", "reason", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ErrorMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reason")
    reasonAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
