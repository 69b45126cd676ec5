/*
 * Reads and writes PreAuthAdjustRequest as a JSON object whose request_id and amount are both
 * required. fromJson collects values into local nullables and builds the object only after
 * endObject, so key order does not matter and unknown keys are skipped.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

/**
 * A JSON Adapter for [PreAuthAdjustRequest].
 */
class PreAuthAdjustRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PreAuthAdjustRequest>() {
  /**
   * Indices 0 and 1 match the when branches in fromJson.
   */
  private val options = JsonReader.Options.of("request_id", "amount")
  private val requestIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "requestId")
  private val amountAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "amount")

  /**
   * 42 is exactly the result length: 21 + 20 + 1 characters.
   */
  override fun toString() = buildString(42) {
    append("GeneratedJsonAdapter(").append("PreAuthAdjustRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): PreAuthAdjustRequest {
    var requestId: String? = null
    var amount: BigDecimal? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails here, at the value; a key that never appears fails later with
        // missingProperty instead. A repeated key keeps its last value.
        0 -> requestId = requestIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "requestId",
          "request_id",
          reader
        )

        1 -> amount = amountAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "amount",
          "amount",
          reader
        )

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Both checks run only after the whole object is consumed, so the error names the first
    // missing property in constructor order.
    return PreAuthAdjustRequest(
      requestId = requestId ?: throw Util.missingProperty(
        "requestId",
        "request_id",
        reader
      ),
      amount = amount ?: throw Util.missingProperty("amount", "amount", reader)
    )
  }

  override fun toJson(
    writer: JsonWriter,
    request: PreAuthAdjustRequest?
  ) {
    if (request == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("request_id")
    requestIdAdapter.toJson(writer, request.requestId)
    writer.name("amount")
    amountAdapter.toJson(writer, request.amount)
    writer.endObject()
  }
}
