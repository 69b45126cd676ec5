/*
 * Reads and writes UpdateQsrCardResponse as a JSON object through Moshi, handing each value to a
 * typed adapter fetched once from the Moshi instance. fromJson collects the fields into locals and
 * records in mask0 which parameters with defaults were seen. When all of them were seen, it calls
 * the primary constructor directly. Otherwise it calls, by reflection, the constructor that fills
 * in defaults for the rest, and caches it in constructorRef. toJson writes all thirteen names in
 * declaration order.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.DiscountLineItemDataModel
import com.jalrorex.data.giftcard.LineItemDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * A `JsonAdapter` for [UpdateQsrCardResponse] that uses code generation provided by the Moshi
 * `kotlin-codegen` artifact to generate the JSON Adapter code at compile time.
 */
public class UpdateQsrCardResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateQsrCardResponse>() {
  /**
   * Order matters: selectName returns an index into this list, and the when branches in fromJson
   * rely on index 0 being "id" through index 12 being "pap_pk".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "receipt_date",
      "sub_total_amount", "tax_amount", "total_amount", "line_items", "discount_lines",
      "total_item_discount_amount", "note", "is_active", "sold_by", "ticket_order_id", "pap_pk")

  private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(),
      "id")

  /**
   * Adapters are shared by type: this one serves receipt_date, note, sold_by and ticket_order_id,
   * and the BigDecimal adapter below serves all four amount fields.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "receiptDate")

  private val bigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "subTotalAmount")

  private val lineItemsAdapter: JsonAdapter<List<LineItemDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LineItemDataModel::class.java),
      emptySet(), "lineItems")

  private val lineDiscountsAdapter: JsonAdapter<List<DiscountLineItemDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      DiscountLineItemDataModel::class.java), emptySet(), "lineDiscounts")

  /**
   * Uses the boxed Boolean type so a JSON null reads as null instead of failing.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isActive")

  /**
   * Boxed Long, unlike the primitive id adapter, so pap_pk may be null.
   */
  private val papPkAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "papPk")

  /**
   * Set on first use of the reflective path. Volatile makes a stored constructor visible to other
   * threads; two threads racing may both look it up, which only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateQsrCardResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UpdateQsrCardResponse").append(')')
      }

  public override fun fromJson(reader: JsonReader): UpdateQsrCardResponse {
    var id: Long? = null
    var receiptDate: String? = null
    var subTotalAmount: BigDecimal? = null
    var taxAmount: BigDecimal? = null
    var totalAmount: BigDecimal? = null
    var lineItems: List<LineItemDataModel>? = null
    var lineDiscounts: List<DiscountLineItemDataModel>? = null
    var totalItemDiscountAmount: BigDecimal? = null
    var note: String? = null
    var isActive: Boolean? = null
    var soldBy: String? = null
    var ticketOrderId: String? = null
    var papPk: Long? = null
    // Starts with all bits set. Each name that is read clears bit n for constructor parameter n.
    // Bit 0 for id is never cleared because id has no default. A bit still set later tells the
    // defaulting constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id is required: a null value throws here, and a missing id throws after the loop.
        0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          receiptDate = stringAdapter.fromJson(reader)
          // Clears the bit even when the value read is null; an explicit null matches the default
          // here, since every default is null.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          subTotalAmount = bigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          taxAmount = bigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          totalAmount = bigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          lineItems = lineItemsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          lineDiscounts = lineDiscountsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          totalItemDiscountAmount = bigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          note = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          isActive = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          soldBy = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          ticketOrderId = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          papPk = papPkAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when all twelve optional names appeared, so bits 1 to 12 are cleared while bit 0
    // and bits 13 and up stay set. Example: a body with only id and note clears just bit 8, so
    // this check fails and the reflective path runs.
    if (mask0 == 0xffffe001.toInt()) {
      return UpdateQsrCardResponse(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          receiptDate = receiptDate,
          subTotalAmount = subTotalAmount,
          taxAmount = taxAmount,
          totalAmount = totalAmount,
          lineItems = lineItems,
          lineDiscounts = lineDiscounts,
          totalItemDiscountAmount = totalItemDiscountAmount,
          note = note,
          isActive = isActive,
          soldBy = soldBy,
          ticketOrderId = ticketOrderId,
          papPk = papPk
      )
    }
    // Looks up the constructor Kotlin provides for default arguments: the thirteen property types
    // in declaration order, then an Int mask and a marker. Any mismatch in this type list makes
    // the lookup fail.
    val localConstructorRef = this.constructorRef
        ?: UpdateQsrCardResponse::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            String::class.java, BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java,
            List::class.java, List::class.java, BigDecimal::class.java, String::class.java,
            Boolean::class.javaObjectType, String::class.java, String::class.java,
            Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }
    // Passes mask0 so every parameter whose bit is still set receives its declared default, with
    // null for the marker. id is checked again because the loop may never have read it.
    return localConstructorRef.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
        receiptDate, subTotalAmount, taxAmount, totalAmount, lineItems, lineDiscounts,
        totalItemDiscountAmount, note, isActive, soldBy, ticketOrderId, papPk, mask0,
        null
        )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateQsrCardResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Passes each property, nulls included, straight to its adapter. The nullable adapters hand
    // nulls to the writer, which decides whether the name and null appear in the output.
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("receipt_date")
    stringAdapter.toJson(writer, value_.receiptDate)
    writer.name("sub_total_amount")
    bigDecimalAdapter.toJson(writer, value_.subTotalAmount)
    writer.name("tax_amount")
    bigDecimalAdapter.toJson(writer, value_.taxAmount)
    writer.name("total_amount")
    bigDecimalAdapter.toJson(writer, value_.totalAmount)
    writer.name("line_items")
    lineItemsAdapter.toJson(writer, value_.lineItems)
    writer.name("discount_lines")
    lineDiscountsAdapter.toJson(writer, value_.lineDiscounts)
    writer.name("total_item_discount_amount")
    bigDecimalAdapter.toJson(writer, value_.totalItemDiscountAmount)
    writer.name("note")
    stringAdapter.toJson(writer, value_.note)
    writer.name("is_active")
    booleanAdapter.toJson(writer, value_.isActive)
    writer.name("sold_by")
    stringAdapter.toJson(writer, value_.soldBy)
    writer.name("ticket_order_id")
    stringAdapter.toJson(writer, value_.ticketOrderId)
    writer.name("pap_pk")
    papPkAdapter.toJson(writer, value_.papPk)
    writer.endObject()
  }
}
