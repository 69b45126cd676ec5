/*
 * Converts CardPaymentData to and from JSON objects with Moshi, passing each field to a per-type
 * adapter taken from the Moshi instance at construction. fromJson reads fields in any order into
 * locals and records in a bit mask which defaulted parameters were seen. It then builds the object
 * either through the normal constructor or through Kotlin's synthetic defaults constructor, which
 * it finds by reflection and caches. toJson writes all ten names in declaration order. On read,
 * inputType and last4 are required, and an explicit null or a missing key for either raises an
 * error.
 */
package com.jalrorex.domain.common

import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CardPaymentDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CardPaymentData>() {
  /**
   * Positions here are the indexes selectName returns, and the cases in fromJson depend on them,
   * so reordering the list remaps fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("inputType", "creditCardNetwork", "last4",
      "keyedCardNumber", "expirationDate", "avsStreet", "avsZipCode", "cvv", "pin", "swipeData")

  private val inputTypeAdapter: JsonAdapter<InputType> = moshi.adapter(InputType::class.java,
      emptySet(), "inputType")

  private val creditCardNetworkAdapter: JsonAdapter<CreditCardNetwork?> =
      moshi.adapter(CreditCardNetwork::class.java, emptySet(), "creditCardNetwork")

  private val last4Adapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "last4")

  /**
   * Shared by all six nullable String fields; the field name passed is only the first of them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "keyedCardNumber")

  private val swipeDataAdapter: JsonAdapter<com.jalrorex.domain.common.SwipeData?> =
      moshi.adapter(com.jalrorex.domain.common.SwipeData::class.java, emptySet(), "swipeData")

  @Volatile
  private var constructorRef: Constructor<CardPaymentData>? = null

  override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("CardPaymentData").append(')') }

  override fun fromJson(reader: JsonReader): CardPaymentData {
    var inputType: InputType? = null
    var creditCardNetwork: CreditCardNetwork? = null
    var last4: String? = null
    var keyedCardNumber: String? = null
    var expirationDate: String? = null
    var avsStreet: String? = null
    var avsZipCode: String? = null
    var cvv: String? = null
    var pin: String? = null
    var swipeData: com.jalrorex.domain.common.SwipeData? = null
    // Starts with all 32 bits set, and bit i is cleared when defaulted parameter i is read; any
    // bit still set later tells the synthetic constructor to use that parameter's default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped together with their value, so extra JSON fields are
      // ignored.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null is rejected here with unexpectedNull, while a missing key is reported
        // after the loop with missingProperty.
        0 -> inputType = inputTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("inputType", "inputType", reader)
        1 -> {
          creditCardNetwork = creditCardNetworkAdapter.fromJson(reader)
          // Clears bit 1 even when the value read is null, because the key was present.
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> last4 = last4Adapter.fromJson(reader) ?: throw Util.unexpectedNull("last4", "last4",
            reader)
        3 -> {
          keyedCardNumber = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          expirationDate = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          avsStreet = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          avsZipCode = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          cvv = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          pin = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          swipeData = swipeDataAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xfffffc05 keeps bits 0 and 2, which belong to the required inputType and last4 and are
    // never cleared, plus bits 10 and up, with bits 1 and 3 to 9 cleared. It therefore matches
    // only when every defaulted field was present. For example, JSON without cvv leaves bit 7 set,
    // the mask is 0xfffffc85, and the reflective path runs.
    if (mask == 0xfffffc05.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CardPaymentData(
        inputType = inputType ?: throw Util.missingProperty("inputType", "inputType", reader),
        creditCardNetwork = creditCardNetwork,
        last4 = last4 ?: throw Util.missingProperty("last4", "last4", reader),
        keyedCardNumber = keyedCardNumber,
        expirationDate = expirationDate,
        avsStreet = avsStreet,
        avsZipCode = avsZipCode,
        cvv = cvv,
        pin = pin,
        swipeData = swipeData
      )
    }
    // Reflectively invoke the synthetic constructor, using a cache to avoid repeated reflective
    // lookups. We can keep using the cached constructor (if it is present) even if a different set
    // of parameters with defaults are used. If the constructor has not been cached yet, create it.
    val constructorRef: Constructor<CardPaymentData> = this.constructorRef ?:
        CardPaymentData::class.java.getDeclaredConstructor(InputType::class.java,
            CreditCardNetwork::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            com.jalrorex.domain.common.SwipeData::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

    // Arguments follow declaration order, then the mask, then null for the marker parameter; a
    // default is applied for each set bit.
    return constructorRef.newInstance(
      inputType ?: throw Util.missingProperty("inputType", "inputType", reader),
      creditCardNetwork,
      last4 ?: throw Util.missingProperty("last4", "last4", reader),
      keyedCardNumber,
      expirationDate,
      avsStreet,
      avsZipCode,
      cvv,
      pin,
      swipeData,
      mask,
      null
    )
  }

  /**
   * Writes every property name in declaration order, handing null values straight to the field
   * adapters.
   */
  override fun toJson(writer: JsonWriter, value: CardPaymentData?) {
    // A null top-level value throws, so callers that need null support must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("inputType")
    inputTypeAdapter.toJson(writer, value.inputType)
    writer.name("creditCardNetwork")
    creditCardNetworkAdapter.toJson(writer, value.creditCardNetwork)
    writer.name("last4")
    last4Adapter.toJson(writer, value.last4)
    writer.name("keyedCardNumber")
    nullableStringAdapter.toJson(writer, value.keyedCardNumber)
    writer.name("expirationDate")
    nullableStringAdapter.toJson(writer, value.expirationDate)
    writer.name("avsStreet")
    nullableStringAdapter.toJson(writer, value.avsStreet)
    writer.name("avsZipCode")
    nullableStringAdapter.toJson(writer, value.avsZipCode)
    writer.name("cvv")
    nullableStringAdapter.toJson(writer, value.cvv)
    writer.name("pin")
    nullableStringAdapter.toJson(writer, value.pin)
    writer.name("swipeData")
    swipeDataAdapter.toJson(writer, value.swipeData)
    writer.endObject()
  }
}
