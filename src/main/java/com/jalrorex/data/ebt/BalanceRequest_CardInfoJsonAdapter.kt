/*
 * Reads and writes the card part of a balance request as a JSON object with seven string members.
 * During decoding, every field that appears in the input is checked for a JSON null. An int mask
 * records whether the only defaulted field, credit_card_network, was present. When it was present,
 * the primary constructor builds the object. When it was absent, a cached reflective constructor
 * lets Kotlin fill in the default. Encoding always writes all seven members, including the
 * defaulted network.
 */
package com.jalrorex.data.ebt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BalanceRequest_CardInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BalanceRequest.CardInfo>() {
  /**
   * The indices 0 to 6 in fromJson follow this order. Index 5 is the JSON key "number", which
   * fills card_number.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("input_type", "credit_card_network",
      "epb", "magnetic_stripe_data", "pin_key", "number", "expiration_date")

  /**
   * A single String adapter serves all seven members, because every one of them is a non-null
   * String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "input_type")

  public override fun toString(): String = "GeneratedJsonAdapter(BalanceRequest.CardInfo)"

  /**
   * The constructor is looked up once and then reused. Two threads that race may each perform the
   * lookup, but they store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<BalanceRequest.CardInfo>? = null

  public override fun fromJson(reader: JsonReader): BalanceRequest.CardInfo {
    var inputType: String? = null
    var creditCardNetwork: String? = null
    var epb: String? = null
    var magneticStripeData: String? = null
    var pinKey: String? = null
    var cardNumber: String? = null
    var expirationDate: String? = null
    // Each bit stands for one constructor parameter, and a set bit means "use the default". The
    // mask starts with all bits set, and only bit 1, the network, is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          inputType = stringAdapter.fromJson(reader)
          if (inputType == null) {
            throw Util.unexpectedNull("input_type", "input_type", reader)
          }
        }
        1 -> {
          creditCardNetwork = stringAdapter.fromJson(reader)
          if (creditCardNetwork == null) {
            throw Util.unexpectedNull("credit_card_network", "credit_card_network", reader)
          }
          // Example: -1 (0xffffffff) AND 0xfffffffd gives 0xfffffffd, which marks the network as
          // supplied.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          epb = stringAdapter.fromJson(reader)
          if (epb == null) {
            throw Util.unexpectedNull("epb", "epb", reader)
          }
        }
        3 -> {
          magneticStripeData = stringAdapter.fromJson(reader)
          if (magneticStripeData == null) {
            throw Util.unexpectedNull("magnetic_stripe_data", "magnetic_stripe_data", reader)
          }
        }
        4 -> {
          pinKey = stringAdapter.fromJson(reader)
          if (pinKey == null) {
            throw Util.unexpectedNull("pin_key", "pin_key", reader)
          }
        }
        5 -> {
          cardNumber = stringAdapter.fromJson(reader)
          if (cardNumber == null) {
            throw Util.unexpectedNull("card_number", "number", reader)
          }
        }
        6 -> {
          expirationDate = stringAdapter.fromJson(reader)
          if (expirationDate == null) {
            throw Util.unexpectedNull("expiration_date", "expiration_date", reader)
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
    // A mask equal to 0xfffffffd means the network was read. All arguments are then known, and the
    // plain constructor can be called. The cast of creditCardNetwork holds because the branch for
    // index 1 already rejected null.
    if (mask0 == 0xfffffffd.toInt()) {
      if (inputType == null) throw Util.missingProperty("input_type", "input_type", reader)
      if (epb == null) throw Util.missingProperty("epb", "epb", reader)
      if (magneticStripeData == null) throw Util.missingProperty("magnetic_stripe_data",
          "magnetic_stripe_data", reader)
      if (pinKey == null) throw Util.missingProperty("pin_key", "pin_key", reader)
      if (cardNumber == null) throw Util.missingProperty("card_number", "number", reader)
      if (expirationDate == null) throw Util.missingProperty("expiration_date",
          "expiration_date", reader)
      return BalanceRequest.CardInfo(
          input_type = inputType,
          credit_card_network = creditCardNetwork as String,
          epb = epb,
          magnetic_stripe_data = magneticStripeData,
          pin_key = pinKey,
          card_number = cardNumber,
          expiration_date = expirationDate
      )
    } else {
      // Reaching this branch means the network key was absent. mask0 is still -1, so bit 1 tells
      // Kotlin's synthetic default constructor to supply "EB".
      @Suppress("UNCHECKED_CAST")
      var constructorRef = this.constructorRef
      if (constructorRef == null) {
        // The signature is seven Strings, followed by the int mask and the
        // DefaultConstructorMarker that Kotlin adds for default arguments.
        constructorRef = BalanceRequest.CardInfo::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = constructorRef
      }
      // The required fields are checked in declaration order, so only the first missing one is
      // reported. In the newInstance call, creditCardNetwork is null and is then replaced by its
      // default. The trailing null fills the marker parameter.
      return if (inputType == null) throw Util.missingProperty("input_type", "input_type", reader)
      else if (epb == null) throw Util.missingProperty("epb", "epb", reader)
      else if (magneticStripeData == null) throw Util.missingProperty("magnetic_stripe_data",
          "magnetic_stripe_data", reader)
      else if (pinKey == null) throw Util.missingProperty("pin_key", "pin_key", reader)
      else if (cardNumber == null) throw Util.missingProperty("card_number", "number", reader)
      else if (expirationDate == null) throw Util.missingProperty("expiration_date",
          "expiration_date", reader)
      else constructorRef.newInstance(inputType, creditCardNetwork, epb, magneticStripeData,
          pinKey, cardNumber, expirationDate, mask0, null)
    }
  }

  /**
   * Every member is written, whether or not its value came from a default. Output from this method
   * therefore always contains credit_card_network and can be decoded again through the
   * plain-constructor branch.
   */
  public override fun toJson(writer: JsonWriter, value_: BalanceRequest.CardInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("input_type")
    stringAdapter.toJson(writer, value_.input_type)
    writer.name("credit_card_network")
    stringAdapter.toJson(writer, value_.credit_card_network)
    writer.name("epb")
    stringAdapter.toJson(writer, value_.epb)
    writer.name("magnetic_stripe_data")
    stringAdapter.toJson(writer, value_.magnetic_stripe_data)
    writer.name("pin_key")
    stringAdapter.toJson(writer, value_.pin_key)
    writer.name("number")
    stringAdapter.toJson(writer, value_.card_number)
    writer.name("expiration_date")
    stringAdapter.toJson(writer, value_.expiration_date)
    writer.endObject()
  }
}
