/*
 * Converts FlashReportsPaymentTypesDataModel to and from a JSON object with Moshi, delegating each
 * nullable field to an adapter taken from the given Moshi instance. fromJson accepts names in any
 * order and records in a bitmask which ones appeared. If any are missing, it builds the model
 * through the Kotlin synthetic defaults constructor, found by reflection and cached in
 * constructorRef, so that the declared defaults apply.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("PrivatePropertyName")
class FlashReportsPaymentTypesDataModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FlashReportsPaymentTypesDataModel>() {
  /**
   * Name order fixes the indices selectName returns: 0 is creditCardsTotal, 1 is cashTotal and 2
   * is giftCardsTotal, which match the branches and mask bits in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("creditCardsTotal",
      "cashTotal", "giftCardsTotal")

  private val nullableFlashReportsCreditCardsTotalPaymentTypeAdapter:
      JsonAdapter<FlashReportsCreditCardsTotalPaymentType?> = moshi.adapter(FlashReportsCreditCardsTotalPaymentType::class.java,
      emptySet(), "creditCardsTotal")

  private val nullableFlashReportsCashPaymentTypeAdapter:
      JsonAdapter<FlashReportsCashPaymentType?> = moshi.adapter(FlashReportsCashPaymentType::class.java,
      emptySet(), "cashTotal")

  private val nullableFlashReportsGiftCardPaymentTypeAdapter:
      JsonAdapter<FlashReportsGiftCardPaymentType?> = moshi.adapter(FlashReportsGiftCardPaymentType::class.java,
      emptySet(), "giftCardsTotal")

  @Volatile
  private var constructorRef:
      Constructor<FlashReportsPaymentTypesDataModel>? = null

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("FlashReportsPaymentTypesDataModel")
              .append(')')
  }

  override fun fromJson(reader: JsonReader): FlashReportsPaymentTypesDataModel {
    var creditCardsTotal1: FlashReportsCreditCardsTotalPaymentType? = null
    var cashTotal1: FlashReportsCashPaymentType? = null
     var giftCardsTotal1: FlashReportsGiftCardPaymentType? = null
    // Every bit starts set, meaning "use the default". Reading a field clears its bit, even when
    // the JSON value is null: bit 0 is creditCardsTotal, bit 1 is cashTotal and bit 2 is
    // giftCardsTotal.
    var mask0 = -1
    reader.beginObject()
     while (reader.hasNext()) {
         when (reader.selectName(options)) {
             0 -> {
                 creditCardsTotal1 = nullableFlashReportsCreditCardsTotalPaymentTypeAdapter.fromJson(reader)
                 mask0 = mask0 and 0xfffffffe.toInt()
             }

             1 -> {
                 cashTotal1 = nullableFlashReportsCashPaymentTypeAdapter.fromJson(reader)
                 mask0 = mask0 and 0xfffffffd.toInt()
             }

             2 -> {
                 giftCardsTotal1 =
                     nullableFlashReportsGiftCardPaymentTypeAdapter.fromJson(reader)
                 mask0 = mask0 and 0xfffffffb.toInt()
             }

             -1 -> {
                 // Unknown name, skip it.
                 reader.skipName()
                 // Both the unknown name and its value must be consumed so the reader is
                 // positioned at the next name.
                 reader.skipValue()
             }
         }
     }
    reader.endObject()
     // 0xfffffff8 is -1 with the low three bits cleared, so it matches only when all three names
     // were read. For example, JSON with only cashTotal leaves 0xfffffffd, with bits 0 and 2 still
     // set, so the reflective path defaults those two fields to null.
     return if (mask0 == 0xfffffff8.toInt()) {
         // All parameters with defaults are set, invoke the constructor directly
         FlashReportsPaymentTypesDataModel (
             cashTotal = cashTotal1,
             creditCardsTotal = creditCardsTotal1,
             giftCardsTotal = giftCardsTotal1
         )
     } else {
         // Reflectively invoke the synthetic defaults constructor
       @Suppress("UNCHECKED_CAST")
       (this.constructorRef ?:
       FlashReportsPaymentTypesDataModel::class.java.getDeclaredConstructor(FlashReportsCreditCardsTotalPaymentType::class.java, FlashReportsCashPaymentType::class.java,
           FlashReportsGiftCardPaymentType::class.java, Int::class.javaPrimitiveType!!,
           Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
           creditCardsTotal1, cashTotal1, giftCardsTotal1, mask0, null)
    }
  }

  /**
   * Writes the three fields in the same order as options, handing each value, null or not, to its
   * nullable adapter.
   */
  override fun toJson(writer: JsonWriter, value_: FlashReportsPaymentTypesDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("creditCardsTotal")
    nullableFlashReportsCreditCardsTotalPaymentTypeAdapter.toJson(writer, value_.creditCardsTotal)
    writer.name("cashTotal")
    nullableFlashReportsCashPaymentTypeAdapter.toJson(writer, value_.cashTotal)
    writer.name("giftCardsTotal")
    nullableFlashReportsGiftCardPaymentTypeAdapter.toJson(writer, value_.giftCardsTotal)
    writer.endObject()
  }

}
