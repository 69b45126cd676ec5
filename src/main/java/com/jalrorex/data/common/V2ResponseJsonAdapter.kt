/*
 * Converts V2Response to and from JSON with Moshi, passing each field to an adapter taken from the
 * Moshi instance at construction. Reading walks the object once, keeps each known field in a
 * nullable local and skips any other key. It builds the data class only when all three fields were
 * found. Writing emits the three fields in a fixed order.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.GiftCardReceiptDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class V2ResponseJsonAdapter(moshi: Moshi) : JsonAdapter<V2Response>() {
  /**
   * The order here sets the indexes that selectName returns: 0 is response, 1 is receipt and 2 is
   * sale_type, so reordering these names would send values to the wrong adapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("response", "receipt", "sale_type")

  private val responseAdapter: JsonAdapter<TransactionSaleResponse> =
      moshi.adapter(TransactionSaleResponse::class.java, emptySet(), "response")

  private val receiptAdapter: JsonAdapter<GiftCardReceiptDataModel> =
      moshi.adapter(GiftCardReceiptDataModel::class.java, emptySet(), "receipt")

  private val saleTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "saleType")

  override fun fromJson(reader: JsonReader): V2Response {
    var response: TransactionSaleResponse? = null
    var receipt: GiftCardReceiptDataModel? = null
    var saleType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that is present with an explicit JSON null fails at once, while a key that is
      // missing is only reported after the whole object has been read.
      when (reader.selectName(options)) {
        0 -> response = responseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("response",
            "response", reader)
        1 -> receipt = receiptAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receipt",
            "receipt", reader)
        2 -> saleType = saleTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("saleType",
            "sale_type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field still null here was absent from the object, so missingProperty is thrown with both
    // the Kotlin property name and the JSON key.
    return V2Response(
        response = response ?: throw Util.missingProperty("response", "response", reader),
        receipt = receipt ?: throw Util.missingProperty("receipt", "receipt", reader),
        saleType = saleType ?: throw Util.missingProperty("saleType", "sale_type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: V2Response?) {
    // Null is rejected rather than written as JSON null; wrapping this adapter with nullSafe
    // allows it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("response")
    responseAdapter.toJson(writer, value_.response)
    writer.name("receipt")
    receiptAdapter.toJson(writer, value_.receipt)
    writer.name("sale_type")
    saleTypeAdapter.toJson(writer, value_.saleType)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("V2Response").append(')')
  }
}
