/*
 * Converts UpdateQsrCardRequest to and from JSON with Moshi. fromJson reads the object once,
 * matching each key by index against options and passing its value to a per-type adapter created
 * in the constructor. Meanwhile a bitmask records which optional keys appeared. If all ten
 * appeared, fromJson calls the normal constructor; otherwise it reflectively calls the Kotlin
 * defaults constructor, caches it, and passes the mask so that absent fields take their defaults.
 * toJson writes all eleven keys in a fixed order.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.DiscountLineItemDataModel
import com.jalrorex.data.giftcard.ExpressLineItemDataModel
import com.jalrorex.data.giftcard.LineItemDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class UpdateQsrCardRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateQsrCardRequest>() {
  /**
   * The key order sets the indices that selectName returns: 0 is preauth and 10 is cd_activated,
   * matching the cases in fromJson, so inserting a key here shifts every case after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("preauth",
      "tax_amount", "sub_total_amount", "total_amount", "service_fee_amount",
      "sold_by_override", "line_items", "express_line_items", "discounts",
      "express_discounts", "cd_activated")

  private val preAuthAdapter: JsonAdapter<PreAuthDataModel> =
      moshi.adapter(PreAuthDataModel::class.java, emptySet(), "preAuth")

  /**
   * One adapter serves all four amount fields because they share the BigDecimal type.
   */
  private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "taxAmount")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "soldByOverride")

  private val lineItemsAdapter: JsonAdapter<List<LineItemDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      LineItemDataModel::class.java), emptySet(), "lineItems")

  private val expressLineItemsAdapter: JsonAdapter<List<ExpressLineItemDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ExpressLineItemDataModel::class.java), emptySet(), "expressLineItems")

  /**
   * This adapter is also reused for expressDiscounts, which has the same element type.
   */
  private val discountsAdapter: JsonAdapter<List<DiscountLineItemDataModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      DiscountLineItemDataModel::class.java), emptySet(), "discounts")

  private val cdActivatedAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "cdActivated")

  /**
   * Volatile so that a constructor stored by one thread is visible to others; two threads arriving
   * together may each look it up and store it.
   */
  @Volatile
  private var cachedConstructor: Constructor<UpdateQsrCardRequest>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateQsrCardRequest").append(')') }

  override fun fromJson(reader: JsonReader): UpdateQsrCardRequest {
    var preAuth: PreAuthDataModel? = null
    var taxAmount: BigDecimal? = null
    var subTotalAmount: BigDecimal? = null
    var totalAmount: BigDecimal? = null
    var serviceFeeAmount: BigDecimal? = null
    var soldByOverride: Long? = null
    var lineItems: List<LineItemDataModel>? = null
    var expressLineItems: List<ExpressLineItemDataModel>? = null
    var discounts: List<DiscountLineItemDataModel>? = null
    var expressDiscounts: List<DiscountLineItemDataModel>? = null
    var cdActivated: Boolean? = null
    // The mask starts with every bit set, and each optional key that is read clears its own bit
    // (tax_amount is bit 1 through cd_activated at bit 10). A bit still set afterwards therefore
    // means the key was absent and the default should be used. Bit 0 belongs to preAuth, which has
    // no default, and is never cleared.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for preauth fails here with unexpectedNull; an absent preauth key is
          // caught after the loop with missingProperty instead.
          preAuth = preAuthAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preAuth",
              "preauth", reader)
        }
        1 -> {
          // An explicit JSON null still clears the bit below, so the field is passed on as null
          // instead of being defaulted.
          taxAmount = bigDecimalAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          subTotalAmount = bigDecimalAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          totalAmount = bigDecimalAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          serviceFeeAmount = bigDecimalAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          soldByOverride = longAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          lineItems = lineItemsAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          expressLineItems = expressLineItemsAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          discounts = discountsAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          expressDiscounts = discountsAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          cdActivated = cdActivatedAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName alone leaves the value pending, so skipValue must follow to keep the reader
          // positioned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff801 is -1 with bits 1 through 10 cleared, which means all ten optional keys were
    // present. For example, with only preauth and tax_amount the mask is 0xfffffffd, which fails
    // this test and takes the reflective path below.
    if (mask == 0xfffff801.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      if (preAuth == null) {
          throw Util.missingProperty("preAuth", "preauth", reader)
      }
      return UpdateQsrCardRequest(
          preAuth = preAuth,
          taxAmount = taxAmount,
          subTotalAmount = subTotalAmount,
          totalAmount = totalAmount,
          serviceFeeAmount = serviceFeeAmount,
          soldByOverride = soldByOverride,
          lineItems = lineItems,
          expressLineItems = expressLineItems,
          discounts = discounts,
          expressDiscounts = expressDiscounts,
          cdActivated = cdActivated
      )
    }
    // Reflectively invoke the synthetic defaults constructor (lazily cached)
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.cachedConstructor ?: UpdateQsrCardRequest::class.java.getDeclaredConstructor(
        PreAuthDataModel::class.java,
        BigDecimal::class.java,
        BigDecimal::class.java,
        BigDecimal::class.java,
        BigDecimal::class.java,
        Long::class.javaObjectType,
        List::class.java,
        List::class.java,
        List::class.java,
        List::class.java,
        Boolean::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
    // The mask fills the Int slot and tells the constructor which arguments to replace with their
    // defaults. With 0xfffffffd from the example above, taxAmount keeps the value that was read
    // and the other nine fields take null.
    return localConstructor.newInstance(
        preAuth ?: throw Util.missingProperty("preAuth", "preauth", reader),
        taxAmount,
        subTotalAmount,
        totalAmount,
        serviceFeeAmount,
        soldByOverride,
        lineItems,
        expressLineItems,
        discounts,
        expressDiscounts,
        cdActivated,
        mask,
        /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value_: UpdateQsrCardRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, in the same order as options. Null fields are handed to their adapters
    // unchanged instead of being skipped here, so whether a null appears in the output is left to
    // those adapters and the writer.
    writer.beginObject()
    writer.name("preauth")
    preAuthAdapter.toJson(writer, value_.preAuth)
    writer.name("tax_amount")
    bigDecimalAdapter.toJson(writer, value_.taxAmount)
    writer.name("sub_total_amount")
    bigDecimalAdapter.toJson(writer, value_.subTotalAmount)
    writer.name("total_amount")
    bigDecimalAdapter.toJson(writer, value_.totalAmount)
    writer.name("service_fee_amount")
    bigDecimalAdapter.toJson(writer, value_.serviceFeeAmount)
    writer.name("sold_by_override")
    longAdapter.toJson(writer, value_.soldByOverride)
    writer.name("line_items")
    lineItemsAdapter.toJson(writer, value_.lineItems)
    writer.name("express_line_items")
    expressLineItemsAdapter.toJson(writer, value_.expressLineItems)
    writer.name("discounts")
    discountsAdapter.toJson(writer, value_.discounts)
    writer.name("express_discounts")
    discountsAdapter.toJson(writer, value_.expressDiscounts)
    writer.name("cd_activated")
    cdActivatedAdapter.toJson(writer, value_.cdActivated)
    writer.endObject()
  }
}
