/*
 * Reads and writes GiftCardLoadResponse as a JSON object for Moshi. fromJson walks the object's
 * keys and matches each one to an index through options. It parses amounts with the shared decimal
 * adapter and text with the string adapter, and records in a bit mask which of the three optional
 * amounts appeared. When all three appeared it calls the constructor directly; otherwise it looks
 * up the defaults constructor by reflection, caches it in constructorRef and passes the mask so
 * missing amounts take their defaults. toJson writes all nine keys in a fixed order.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

internal class GiftCardLoadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GiftCardLoadResponse>() {
  /**
   * selectName returns a key's position in this list, so the order must match the when branches in
   * fromJson: amount_requested is 0 and status_message is 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amount_requested",
      "authorized_amount", "available_balance", "response", "response_code",
      "gift_card_reference_id", "gift_card_type", "status_code", "status_message")

  /**
   * One BigDecimal adapter serves all three amount fields and one String adapter serves all six
   * text fields. The last argument is a property name Moshi uses when reporting a failed lookup.
   */
  private val decimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "amountRequested")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "response")

  @Volatile
  private var constructorRef: Constructor<GiftCardLoadResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GiftCardLoadResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): GiftCardLoadResponse {
    var amountRequested: BigDecimal? = null
    var amountAuthorized: BigDecimal? = null
    var availableBalance: BigDecimal? = null
    var response: String? = null
    var responseCode: String? = null
    var giftcardReferenceId: String? = null
    var giftcardType: String? = null
    var statusCode: String? = null
    var statusMessage: String? = null
    // Every bit starts set. Reading amount_requested, authorized_amount or available_balance
    // clears bit 0, 1 or 2, even when the JSON value is null. A bit still set later tells the
    // constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          amountRequested = decimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          amountAuthorized = decimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          availableBalance = decimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          response = stringAdapter.fromJson(reader)
          // An explicit JSON null for a required string fails here with unexpectedNull, while an
          // absent key is caught after the loop by missingProperty.
          if (response == null) {
            throw Util.unexpectedNull("response", "response", reader)
          }
        }
        4 -> {
          responseCode = stringAdapter.fromJson(reader)
          if (responseCode == null) {
            throw Util.unexpectedNull("responseCode", "response_code", reader)
          }
        }
        5 -> {
          giftcardReferenceId = stringAdapter.fromJson(reader)
          if (giftcardReferenceId == null) {
            throw Util.unexpectedNull("giftcardReferenceId", "gift_card_reference_id", reader)
          }
        }
        6 -> {
          giftcardType = stringAdapter.fromJson(reader)
          if (giftcardType == null) {
            throw Util.unexpectedNull("giftcardType", "gift_card_type", reader)
          }
        }
        7 -> {
          statusCode = stringAdapter.fromJson(reader)
          if (statusCode == null) {
            throw Util.unexpectedNull("statusCode", "status_code", reader)
          }
        }
        8 -> {
          statusMessage = stringAdapter.fromJson(reader)
          if (statusMessage == null) {
            throw Util.unexpectedNull("statusMessage", "status_message", reader)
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
    // This matches -1 with only bits 0 to 2 cleared, meaning all three amount keys were seen.
    // Example: a body without available_balance leaves mask0 at 0xfffffffc, so the reflective
    // branch runs and bit 2 makes availableBalance take its default.
    if (mask0 == 0xfffffff8.toInt()) {
      // All defaulted parameters were read; call the primary constructor directly.
      return GiftCardLoadResponse(
          amountRequested = amountRequested,
          amountAuthorized = amountAuthorized,
          availableBalance = availableBalance,
          response = response ?: throw Util.missingProperty("response", "response", reader),
          responseCode = responseCode ?: throw Util.missingProperty("responseCode",
              "response_code", reader),
          giftcardReferenceId = giftcardReferenceId ?: throw
              Util.missingProperty("giftcardReferenceId", "gift_card_reference_id", reader),
          giftcardType = giftcardType ?: throw Util.missingProperty("giftcardType",
              "gift_card_type", reader),
          statusCode = statusCode ?: throw Util.missingProperty("statusCode", "status_code", reader),
          statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage",
              "status_message", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftCardLoadResponse> = this.constructorRef ?:
          GiftCardLoadResponse::class.java.getDeclaredConstructor(BigDecimal::class.java,
          BigDecimal::class.java, BigDecimal::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Arguments follow the declared parameter order, then mask0 and a null marker. Missing
      // required strings throw before the call, so only the amounts can fall back to defaults.
      return localConstructor.newInstance(
          amountRequested,
          amountAuthorized,
          availableBalance,
          response ?: throw Util.missingProperty("response", "response", reader),
          responseCode ?: throw Util.missingProperty("responseCode", "response_code", reader),
          giftcardReferenceId ?: throw Util.missingProperty("giftcardReferenceId",
              "gift_card_reference_id", reader),
          giftcardType ?: throw Util.missingProperty("giftcardType", "gift_card_type", reader),
          statusCode ?: throw Util.missingProperty("statusCode", "status_code", reader),
          statusMessage ?: throw Util.missingProperty("statusMessage", "status_message", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Writes every key in the same order as options, including all three amounts whether set or not.
   * How a null amount appears is left to decimalAdapter and the writer.
   */
  override fun toJson(writer: JsonWriter, value: GiftCardLoadResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("amount_requested")
    decimalAdapter.toJson(writer, value.amountRequested)
    writer.name("authorized_amount")
    decimalAdapter.toJson(writer, value.amountAuthorized)
    writer.name("available_balance")
    decimalAdapter.toJson(writer, value.availableBalance)
    writer.name("response")
    stringAdapter.toJson(writer, value.response)
    writer.name("response_code")
    stringAdapter.toJson(writer, value.responseCode)
    writer.name("gift_card_reference_id")
    stringAdapter.toJson(writer, value.giftcardReferenceId)
    writer.name("gift_card_type")
    stringAdapter.toJson(writer, value.giftcardType)
    writer.name("status_code")
    stringAdapter.toJson(writer, value.statusCode)
    writer.name("status_message")
    stringAdapter.toJson(writer, value.statusMessage)
    writer.endObject()
  }
}
