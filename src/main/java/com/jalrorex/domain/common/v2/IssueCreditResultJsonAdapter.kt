/*
 * Converts IssueCreditResult to and from a JSON object with snake_case keys, using Moshi adapters
 * for String, Int and Long that are built once in the constructor. fromJson matches each key by
 * its index in options and holds values in nullable locals. It builds the result only after the
 * whole object is read, which is when it checks that the four required keys were present. toJson
 * writes the thirteen keys in the same order as options. The index order of options therefore has
 * to stay in step with the branches in fromJson.
 */
package com.jalrorex.domain.common.v2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IssueCreditResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IssueCreditResult>() {
  /**
   * selectName returns a name's position in this list, so 0 is amount_approved and 12 is
   * receipt_id; inserting or reordering a name shifts every numbered branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amount_approved",
      "amount_requested", "auth_code", "credit_card_network", "last4",
      "processor_reference_token", "processor_response_id", "refund_id", "response_code",
      "status_code", "status_message", "sold_by", "receipt_id")

  /**
   * One adapter is shared by the nine optional string fields; the name passed here only labels the
   * adapter and does not limit where it is used.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "amountApproved")

  private val integerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "processorResponseId")

  /**
   * Used for both refund_id and receipt_id, each of which must be present and non-null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "refundId")

  /**
   * Kept apart from stringAdapter and used only for status_code, which fromJson treats as
   * required.
   */
  private val statusCodeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "statusCode")

  /**
   * The capacity of 39 is the exact output length: 21 characters for the prefix, 17 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("IssueCreditResult").append(')')
    }

  override fun fromJson(reader: JsonReader): IssueCreditResult {
    reader.beginObject()
    // Every local starts as null so that an absent key can be detected after the loop; if a key
    // appears twice, the later value overwrites the earlier one.
    var amountApproved: String? = null
    var amountRequested: String? = null
    var authCode: String? = null
    var creditCardNetwork: String? = null
    var last4: String? = null
    var processorReferenceToken: String? = null
    var processorResponseId: Int? = null
    var refundId: Long? = null
    var responseCode: String? = null
    var statusCode: String? = null
    var statusMessage: String? = null
    var soldBy: String? = null
    var receiptId: Long? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> amountApproved = stringAdapter.fromJson(reader)
        1 -> amountRequested = stringAdapter.fromJson(reader)
        2 -> authCode = stringAdapter.fromJson(reader)
        3 -> creditCardNetwork = stringAdapter.fromJson(reader)
        4 -> last4 = stringAdapter.fromJson(reader)
        5 -> processorReferenceToken = stringAdapter.fromJson(reader)
        6 -> {
          // A JSON null for a required field fails at once with both the Kotlin and JSON names; an
          // absent key is only caught later, at construction.
          processorResponseId = integerAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "processorResponseId", "processor_response_id", reader)
        }
        7 -> {
          refundId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refundId",
              "refund_id", reader)
        }
        8 -> responseCode = stringAdapter.fromJson(reader)
        9 -> {
          statusCode = statusCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
              "status_code", reader)
        }
        10 -> statusMessage = stringAdapter.fromJson(reader)
        11 -> soldBy = stringAdapter.fromJson(reader)
        12 -> {
          receiptId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receiptId",
              "receipt_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required checks run in argument order, so an object with only status_code fails on
    // processorResponseId first, before refundId or receiptId are checked.
    return IssueCreditResult(
        amountApproved = amountApproved,
        amountRequested = amountRequested,
        authCode = authCode,
        creditCardNetwork = creditCardNetwork,
        last4 = last4,
        processorReferenceToken = processorReferenceToken,
        processorResponseId = processorResponseId ?: throw Util.missingProperty("processorResponseId",
            "processor_response_id", reader),
        refundId = refundId ?: throw Util.missingProperty("refundId", "refund_id", reader),
        responseCode = responseCode,
        statusCode = statusCode ?: throw Util.missingProperty("statusCode", "status_code", reader),
        statusMessage = statusMessage,
        soldBy = soldBy,
        receiptId = receiptId ?: throw Util.missingProperty("receiptId", "receipt_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: IssueCreditResult?) {
    // A null top-level value is rejected rather than written as JSON null; callers that need null
    // output must wrap this adapter.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All thirteen names are written even when the optional strings are null, and those nulls are
    // passed through to stringAdapter.
    writer.beginObject()
    writer.name("amount_approved")
    stringAdapter.toJson(writer, value.amountApproved)
    writer.name("amount_requested")
    stringAdapter.toJson(writer, value.amountRequested)
    writer.name("auth_code")
    stringAdapter.toJson(writer, value.authCode)
    writer.name("credit_card_network")
    stringAdapter.toJson(writer, value.creditCardNetwork)
    writer.name("last4")
    stringAdapter.toJson(writer, value.last4)
    writer.name("processor_reference_token")
    stringAdapter.toJson(writer, value.processorReferenceToken)
    writer.name("processor_response_id")
    integerAdapter.toJson(writer, value.processorResponseId)
    writer.name("refund_id")
    longAdapter.toJson(writer, value.refundId)
    writer.name("response_code")
    stringAdapter.toJson(writer, value.responseCode)
    writer.name("status_code")
    statusCodeAdapter.toJson(writer, value.statusCode)
    writer.name("status_message")
    stringAdapter.toJson(writer, value.statusMessage)
    writer.name("sold_by")
    stringAdapter.toJson(writer, value.soldBy)
    writer.name("receipt_id")
    longAdapter.toJson(writer, value.receiptId)
    writer.endObject()
  }
}
