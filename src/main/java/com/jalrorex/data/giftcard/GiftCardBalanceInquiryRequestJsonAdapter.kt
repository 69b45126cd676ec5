/*
 * Converts between JSON objects and GiftCardBalanceInquiryRequest: fromJson reads the nine
 * snake_case keys into locals, and toJson writes all of them back. While decoding, a bit mask
 * records which defaultable properties appeared. If every one appeared, the primary constructor is
 * called directly. Otherwise a reflective defaults constructor is looked up, cached and invoked,
 * so absent properties take their declared defaults.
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
 * Generated adapter for data model [GiftCardBalanceInquiryRequest].
 */
class GiftCardBalanceInquiryRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<GiftCardBalanceInquiryRequest>() {
  /**
   * selectName returns the index of the matched key in this list, so the when branches below rely
   * on this exact order; for example, account_id is index 2 and fills cardNumber.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "input_type", "action", "account_id", "pin_clear", "longitude", "latitude",
      "swiper_serial_number", "magnetic_stripe_data", "device")

  /**
   * Both string adapters come from the same Moshi lookup for String, and they differ only in use:
   * the required fields reject a null result, while the optional ones keep it.
   */
  private val requiredStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, 
      emptySet(), "inputType")

  private val optionalStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, 
      emptySet(), "cardNumber")

  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, 
      emptySet(), "longitude")

  @Volatile
  private var cachedConstructor: Constructor<GiftCardBalanceInquiryRequest>? = null
  
  override fun fromJson(reader: JsonReader): GiftCardBalanceInquiryRequest {
    reader.beginObject()
    // The mask starts with all bits set, and each defaultable property clears its own bit when its
    // key is read (bit 1 for action up to bit 8 for device). Bit 0 stays set because inputType has
    // no default.
    var setterMask = -1
    var inputType: String? = null
    var action: String? = null
    var cardNumber: String? = null
    var pinClear: String? = null
    var longitude: BigDecimal? = null
    var latitude: BigDecimal? = null
    var swiperSerialNumber: String? = null
    var magStripeData: String? = null
    var device: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> inputType = requiredStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("inputType", "input_type", reader)
        2 -> {
          cardNumber = optionalStringAdapter.fromJson(reader)
          setterMask = setterMask and 0xfffffffb.toInt()
        }
        3 -> {
          pinClear = optionalStringAdapter.fromJson(reader)
          setterMask = setterMask and 0xfffffff7.toInt()
        }
        4 -> {
          longitude = bigDecimalAdapter.fromJson(reader)
          setterMask = setterMask and 0xffffffef.toInt()
        }
        5 -> {
          latitude = bigDecimalAdapter.fromJson(reader)
          setterMask = setterMask and 0xffffffdf.toInt()
        }
        6 -> {
          swiperSerialNumber = optionalStringAdapter.fromJson(reader)
          setterMask = setterMask and 0xffffffbf.toInt()
        }
        7 -> {
          magStripeData = optionalStringAdapter.fromJson(reader)
          setterMask = setterMask and 0xffffff7f.toInt()
        }
        8 -> {
          device = optionalStringAdapter.fromJson(reader)
          setterMask = setterMask and 0xfffffeff.toInt()
        }
        1 -> {
          action = requiredStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("action", "action", reader)
          setterMask = setterMask and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is dropped together with its whole value, nested or not, so extra
          // fields do not stop decoding.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe01 means bits 1 to 8 are clear, so action and all seven optional keys were read. For
    // example, a body with only input_type and action ends with 0xfffffffd, which takes the else
    // path. A repeated key clears the same bit again, and its last value wins.
    if (setterMask == 0xfffffe01.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return GiftCardBalanceInquiryRequest(
          inputType = inputType ?: throw Util.missingProperty("inputType", "input_type", reader),
          action = action as String,
          cardNumber = cardNumber,
          pinClear = pinClear,
          longitude = longitude,
          latitude = latitude,
          swiperSerialNumber = swiperSerialNumber,
          magStripeData = magStripeData,
          device = device
      )
    } else {
      // The looked-up signature is the nine property types, an int mask and a marker, which is the
      // shape of Kotlin's synthetic defaults constructor. For each set bit, that constructor
      // ignores the passed value and uses the default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftCardBalanceInquiryRequest> =
          this.cachedConstructor ?: GiftCardBalanceInquiryRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, BigDecimal::class.java,
          BigDecimal::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.cachedConstructor = it
          }
      // action is null here only if its key was absent; bit 1 is then still set, so the default
      // replaces it. The final null fills the marker parameter.
      return localConstructor.newInstance(
          inputType ?: throw Util.missingProperty("inputType", "input_type", reader),
          action,
          cardNumber,
          pinClear,
          longitude,
          latitude,
          swiperSerialNumber,
          magStripeData,
          device,
          setterMask,
          null
      )
    }
  }

  /**
   * name is called for every key, even when the value is null; whether such a null pair appears in
   * the output depends on the writer's settings.
   */
  override fun toJson(writer: JsonWriter, value_: GiftCardBalanceInquiryRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("input_type")
    requiredStringAdapter.toJson(writer, value_.inputType)
    writer.name("action")
    requiredStringAdapter.toJson(writer, value_.action)
    writer.name("account_id")
    optionalStringAdapter.toJson(writer, value_.cardNumber)
    writer.name("pin_clear")
    optionalStringAdapter.toJson(writer, value_.pinClear)
    writer.name("longitude")
    bigDecimalAdapter.toJson(writer, value_.longitude)
    writer.name("latitude")
    bigDecimalAdapter.toJson(writer, value_.latitude)
    writer.name("swiper_serial_number")
    optionalStringAdapter.toJson(writer, value_.swiperSerialNumber)
    writer.name("magnetic_stripe_data")
    optionalStringAdapter.toJson(writer, value_.magStripeData)
    writer.name("device")
    optionalStringAdapter.toJson(writer, value_.device)
    writer.endObject()
  }

  /**
   * 51 is the exact length of GeneratedJsonAdapter(GiftCardBalanceInquiryRequest), counted as 21 +
   * 29 + 1 characters.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("GiftCardBalanceInquiryRequest").append(')')
  }
}
