/*
 * Converts a BalanceRequest to and from a JSON object with exactly two members, credit_card and
 * transaction_data. Each member is passed to the nested adapter that Moshi supplies for that
 * class. Decoding collects both parts and then calls the primary constructor, which computes the
 * request id again. Encoding writes the two members in a fixed order.
 */
package com.jalrorex.data.ebt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class BalanceRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BalanceRequest>() {
  /**
   * The order of names here sets the indices that selectName returns: credit_card is 0 and
   * transaction_data is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("credit_card", "transaction_data")

  private val cardInfoAdapter: JsonAdapter<BalanceRequest.CardInfo> =
      moshi.adapter(BalanceRequest.CardInfo::class.java, emptySet(), "credit_card")

  private val transactionInfoAdapter: JsonAdapter<BalanceRequest.TransactionInfo> =
      moshi.adapter(BalanceRequest.TransactionInfo::class.java, emptySet(), "transaction_data")

  public override fun toString(): String = "GeneratedJsonAdapter(BalanceRequest)"

  /**
   * If a key appears twice, the later value replaces the earlier one. A JSON null for either
   * member fails at once with unexpectedNull. A member that never appears is reported only after
   * the object is closed.
   */
  public override fun fromJson(reader: JsonReader): BalanceRequest {
    var cardInfo: BalanceRequest.CardInfo? = null
    var transactionInfo: BalanceRequest.TransactionInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cardInfo = cardInfoAdapter.fromJson(reader)
          if (cardInfo == null) {
            throw Util.unexpectedNull("credit_card", "credit_card", reader)
          }
        }
        1 -> {
          transactionInfo = transactionInfoAdapter.fromJson(reader)
          if (transactionInfo == null) {
            throw Util.unexpectedNull("transaction_data", "transaction_data", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Calling the constructor runs the requestId initializer, so the decoded object gets an id
    // from generateRequestId and not one read from the input.
    return BalanceRequest(
        credit_card = cardInfo ?: throw Util.missingProperty("credit_card", "credit_card", reader),
        transaction_data = transactionInfo ?: throw
            Util.missingProperty("transaction_data", "transaction_data", reader)
        )
  }

  /**
   * A null value is rejected rather than written as a JSON null. Callers that need nulls must wrap
   * the adapter with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: BalanceRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("credit_card")
    cardInfoAdapter.toJson(writer, value_.credit_card)
    writer.name("transaction_data")
    transactionInfoAdapter.toJson(writer, value_.transaction_data)
    writer.endObject()
  }
}
