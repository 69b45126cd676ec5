/*
 * Converts between JSON objects and GiftCardBalanceInquiryResponse. fromJson reads one optional
 * BigDecimal and six required strings into locals, tracks in a mask whether the optional balance
 * key appeared, and then builds the object. If the key appeared, it calls the constructor
 * directly; if not, it uses a cached reflective defaults constructor so the declared default
 * applies. toJson writes all seven keys in a fixed order.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * Generated adapter for data model [GiftCardBalanceInquiryResponse].
 */
class GiftCardBalanceInquiryResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<GiftCardBalanceInquiryResponse>() {
  /**
   * The when branches below depend on this order, because selectName yields indexes 0 to 6 and
   * returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("available_balance", "response",
      "response_code", "gift_card_reference_id", "gift_card_type", "status_code", "status_message")

  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, 
      emptySet(), "availableBalance")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "response")

  /**
   * This is looked up once, on the first reply that lacks available_balance, and reused
   * afterwards. Concurrent first calls may each perform the lookup.
   */
  @Volatile
  private var cachedConstructor: Constructor<GiftCardBalanceInquiryResponse>? = null
  
  override fun fromJson(reader: JsonReader): GiftCardBalanceInquiryResponse {
    reader.beginObject()
    // Only bit 0 is tracked, because availableBalance is the one property with a default; the six
    // strings are required and never touch the mask.
    var setterMask = -1
    var availableBalance: BigDecimal? = null
    var response: String? = null
    var responseCode: String? = null
    var giftcardReferenceId: String? = null
    var giftcardType: String? = null
    var statusCode: String? = null
    var statusMessage: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          availableBalance = bigDecimalAdapter.fromJson(reader)
          setterMask = setterMask and 0xfffffffe.toInt()
        }
        // A required key that is present with a JSON null throws unexpectedNull at once, while a
        // key that is absent throws missingProperty once the object is closed.
        1 -> response = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("response", "response", reader)
        2 -> responseCode = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("responseCode", "response_code", reader)
        3 -> giftcardReferenceId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("giftcardReferenceId", "gift_card_reference_id", reader)
        4 -> giftcardType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("giftcardType", "gift_card_type", reader)
        5 -> statusCode = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("statusCode", "status_code", reader)
        6 -> statusMessage = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("statusMessage", "status_message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their values, so extra reply fields are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means bit 0 was cleared, so available_balance was present. A reply without that
    // key keeps -1 and takes the else path, where the still-set bit makes the declared default
    // null apply.
    if (setterMask == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return GiftCardBalanceInquiryResponse(
          availableBalance = availableBalance,
          response = response ?: throw Util.missingProperty("response", "response", reader),
          responseCode = responseCode ?: throw Util.missingProperty("responseCode", "response_code", reader)
              ,
          giftcardReferenceId = giftcardReferenceId ?: throw
              Util.missingProperty("giftcardReferenceId", "gift_card_reference_id", reader),
          giftcardType = giftcardType ?: throw Util.missingProperty("giftcardType", "gift_card_type", reader),
          statusCode = statusCode ?: throw Util.missingProperty("statusCode", "status_code", reader),
          statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage", "status_message",
              reader)
      )
    } else {
      // The signature is the seven property types, an int mask and a marker, matching Kotlin's
      // synthetic defaults constructor; the result is stored so later calls skip the lookup.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftCardBalanceInquiryResponse> =
          this.cachedConstructor ?: GiftCardBalanceInquiryResponse::class.java.getDeclaredConstructor(BigDecimal::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.cachedConstructor = it
          }
      // The required strings are checked before the reflective call, so a missing one fails with
      // its JSON name instead of producing an object with nulls.
      return localConstructor.newInstance(
          availableBalance,
          response ?: throw Util.missingProperty("response", "response", reader),
          responseCode ?: throw Util.missingProperty("responseCode", "response_code", reader),
          giftcardReferenceId ?: throw Util.missingProperty("giftcardReferenceId",
              "gift_card_reference_id", reader),
          giftcardType ?: throw Util.missingProperty("giftcardType", "gift_card_type", reader),
          statusCode ?: throw Util.missingProperty("statusCode", "status_code", reader),
          statusMessage ?: throw Util.missingProperty("statusMessage", "status_message", reader),
          setterMask,
          null
      )
    }
  }

  /**
   * A null value_ is rejected outright, so callers that need to write null must wrap this adapter
   * in nullSafe. available_balance is written even when it is null.
   */
  override fun toJson(writer: JsonWriter, value_: GiftCardBalanceInquiryResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("available_balance")
    bigDecimalAdapter.toJson(writer, value_.availableBalance)
    writer.name("response")
    stringAdapter.toJson(writer, value_.response)
    writer.name("response_code")
    stringAdapter.toJson(writer, value_.responseCode)
    writer.name("gift_card_reference_id")
    stringAdapter.toJson(writer, value_.giftcardReferenceId)
    writer.name("gift_card_type")
    stringAdapter.toJson(writer, value_.giftcardType)
    writer.name("status_code")
    stringAdapter.toJson(writer, value_.statusCode)
    writer.name("status_message")
    stringAdapter.toJson(writer, value_.statusMessage)
    writer.endObject()
  }

  /**
   * 52 is the exact length of GeneratedJsonAdapter(GiftCardBalanceInquiryResponse), counted as 21
   * + 30 + 1 characters.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("GiftCardBalanceInquiryResponse").append(')') }
}
