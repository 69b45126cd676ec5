/*
 * Converts GiftCardReceiptDataModel to and from a 24-key JSON object with Moshi. The options table
 * maps each JSON key to an index, fromJson branches on that index, and each branch reads through
 * one of the delegate adapters built in the constructor. toJson writes the same keys in the same
 * order. While reading, fromJson records which keys were seen in a bit mask. If every key arrived
 * it calls the primary constructor directly; otherwise it looks up the Kotlin defaults constructor
 * once, caches it, and passes the mask so absent properties take their declared defaults.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class GiftCardReceiptDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<GiftCardReceiptDataModel>() {
    /**
     * The order here matters: selectName returns a key's position in this list, and both the when
     * branches and the mask bits in fromJson follow that position, so inserting or reordering a
     * name shifts every branch and every bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "receipt_date", "sub_total_amount", "tax_amount", "total_amount", 
        "service_fee_amount", "unpaid_amount", "sales_transaction_receipt", 
        "line_items", "discounts", "express_discounts", "discount_lines", 
        "express_line_items", "is_invoice", "invoice_number", "latitude", 
        "longitude", "note", "sold_by", "order_discount_rate", 
        "order_discount_amount", "available_balance", "settled_date", 
        "is_ach_batch_open"
    )
    /**
     * Requested as the boxed java.lang.Long type so that a JSON null reads as a null receiptId
     * rather than being rejected as a primitive.
     */
    private val receiptIdAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(
        Long::class.javaObjectType, emptySet<Annotation>(), "receiptId",
    )
    /**
     * Shared by every nullable string key: receipt_date, invoice_number, sold_by and settled_date
     * all read and write through this one adapter.
     */
    private val receiptDateAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet<Annotation>(), "receiptDate",
    )
    /**
     * One BigDecimal adapter serves all ten decimal keys (the five amounts, latitude, longitude,
     * order discount rate and amount, and available balance).
     */
    private val decimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter<BigDecimal?>(
        BigDecimal::class.java, emptySet<Annotation>(), "subTotalAmount",
    )
    private val salesTransactionReceiptAdapter: JsonAdapter<SalesTransactionReceiptDataModel?> = moshi.adapter<SalesTransactionReceiptDataModel?>(
        SalesTransactionReceiptDataModel::class.java, emptySet<Annotation>(), "salesTransactionReceipt",
    )
    /**
     * Built from a parameterized List type because the element type of a list is erased at
     * runtime; MutableList::class.java resolves to java.util.List.
     */
    private val lineItemsAdapter: JsonAdapter<List<LineItemDataModel>?> = moshi.adapter(Types.newParameterizedType(
        MutableList::class.java, LineItemDataModel::class.java),
        emptySet(), "lineItems",
    )
    private val discountsAdapter: JsonAdapter<List<GiftCardReceiptDiscountDataModel>?> = moshi.adapter(Types.newParameterizedType(
        MutableList::class.java, GiftCardReceiptDiscountDataModel::class.java),
        emptySet(), "discounts",
    )
    /**
     * Also used for discount_lines, since both that key and express_discounts hold lists of
     * DiscountLineItemDataModel.
     */
    private val expressDiscountsAdapter: JsonAdapter<List<DiscountLineItemDataModel>?> = moshi.adapter(Types.newParameterizedType(
        MutableList::class.java, DiscountLineItemDataModel::class.java),
        emptySet(), "expressDiscounts",
    )
    private val expressLineItemsAdapter: JsonAdapter<List<ExpressLineItemDataModel>?> = moshi.adapter(Types.newParameterizedType(
        MutableList::class.java, ExpressLineItemDataModel::class.java),
        emptySet(), "expressLineItems",
    )
    /**
     * Boxed Boolean shared by is_invoice and is_ach_batch_open, so either key may hold JSON null.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(
        Boolean::class.javaObjectType, emptySet<Annotation>(), "invoice",
    )
    /**
     * Typed as non-null String, unlike the shared string adapter, because note is the one property
     * whose JSON null fromJson rejects; the check in the note branch turns a null result into an
     * error.
     */
    private val noteAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet<Annotation>(), "note",
    )

    @Volatile
    private var constructor: Constructor<GiftCardReceiptDataModel>? = null

    /**
     * Capacity 46 is the exact length of the built text: 21 characters for the prefix, 24 for the
     * model name and 1 for the closing parenthesis.
     */
    override fun toString() = buildString(46) {
        append("GeneratedJsonAdapter(").append("GiftCardReceiptDataModel").append(')')
    }

    /**
     * Reads one JSON object into one local per property, then builds the model either directly or
     * through the defaults constructor, depending on which keys appeared. If a key appears twice,
     * its last value wins.
     */
    override fun fromJson(reader: JsonReader): GiftCardReceiptDataModel {
        var receiptId: Long? = null
        var receiptDate: String? = null
        var subTotalAmount: BigDecimal? = null
        var taxAmount: BigDecimal? = null
        var totalAmount: BigDecimal? = null
        var serviceFeeAmount: BigDecimal? = null
        var unpaidAmount: BigDecimal? = null
        var salesTransactionReceipt: SalesTransactionReceiptDataModel? = null
        var lineItems: List<LineItemDataModel>? = null
        var discounts: List<GiftCardReceiptDiscountDataModel>? = null
        var expressDiscounts: List<DiscountLineItemDataModel>? = null
        var lineDiscounts: List<DiscountLineItemDataModel>? = null
        var expressLineItems: List<ExpressLineItemDataModel>? = null
        var invoice: Boolean? = null
        var invoiceNumber: String? = null
        var latitude: BigDecimal? = null
        var longitude: BigDecimal? = null
        var note: String? = null
        var soldBy: String? = null
        var orderDiscountRate: BigDecimal? = null
        var orderDiscountAmount: BigDecimal? = null
        var availableBalance: BigDecimal? = null
        var achSettledDate: String? = null
        var achBatchOpen: Boolean? = null
        // Starts with all 32 bits set. Each recognised key clears bit n for its options index n;
        // for example, note at index 17 clears bit 17, giving 0xfffdffff. A bit still set at the
        // end marks an absent property. The top 8 bits are never cleared.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    receiptId = receiptIdAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    receiptDate = receiptDateAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    subTotalAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }

                3 -> {
                    taxAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }

                4 -> {
                    totalAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }

                5 -> {
                    serviceFeeAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }

                6 -> {
                    unpaidAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }

                7 -> {
                    salesTransactionReceipt = salesTransactionReceiptAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }

                8 -> {
                    lineItems = lineItemsAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }

                9 -> {
                    discounts = discountsAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }

                10 -> {
                    expressDiscounts = expressDiscountsAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }

                11 -> {
                    // discount_lines shares its adapter with express_discounts, but it is stored
                    // in lineDiscounts and clears its own bit 11.
                    lineDiscounts = expressDiscountsAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }

                12 -> {
                    expressLineItems = expressLineItemsAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }

                13 -> {
                    invoice = booleanAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }

                14 -> {
                    invoiceNumber = receiptDateAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }

                15 -> {
                    latitude = decimalAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }

                16 -> {
                    longitude = decimalAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }

                17 -> {
                    // A note key that is present must not hold JSON null: unexpectedNull builds an
                    // exception naming the property and its JSON key, and that exception is
                    // thrown. An absent note is handled differently; the local stays null and bit
                    // 17 stays set.
                    note = noteAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("note", "note", reader)
                    mask = mask and 0xfffdffff.toInt()
                }

                18 -> {
                    soldBy = receiptDateAdapter.fromJson(reader)
                    mask = mask and 0xfffbffff.toInt()
                }

                19 -> {
                    orderDiscountRate = decimalAdapter.fromJson(reader)
                    mask = mask and 0xfff7ffff.toInt()
                }

                20 -> {
                    orderDiscountAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 0xffefffff.toInt()
                }

                21 -> {
                    availableBalance = decimalAdapter.fromJson(reader)
                    mask = mask and 0xffdfffff.toInt()
                }

                22 -> {
                    achSettledDate = receiptDateAdapter.fromJson(reader)
                    mask = mask and 0xffbfffff.toInt()
                }

                23 -> {
                    achBatchOpen = booleanAdapter.fromJson(reader)
                    mask = mask and 0xff7fffff.toInt()
                }

                -1 -> {
                    // An unknown key's name and value are consumed together, so the reader stays
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All 24 field bits cleared: every property was present in the JSON
        if (mask == 0xff000000.toInt()) {
            // Takes the direct path with no reflection. The note!! below cannot throw here,
            // because bit 17 is only cleared after the note branch has assigned a non-null string.
            return GiftCardReceiptDataModel(
                receiptId = receiptId,
                receiptDate = receiptDate,
                subTotalAmount = subTotalAmount,
                taxAmount = taxAmount,
                totalAmount = totalAmount,
                serviceFeeAmount = serviceFeeAmount,
                unpaidAmount = unpaidAmount,
                salesTransactionReceipt = salesTransactionReceipt,
                lineItems = lineItems,
                discounts = discounts,
                expressDiscounts = expressDiscounts,
                lineDiscounts = lineDiscounts,
                expressLineItems = expressLineItems,
                invoice = invoice,
                invoiceNumber = invoiceNumber,
                latitude = latitude,
                longitude = longitude,
                note = note!!,
                soldBy = soldBy,
                orderDiscountRate = orderDiscountRate,
                orderDiscountAmount = orderDiscountAmount,
                availableBalance = availableBalance,
                achSettledDate = achSettledDate,
                isAchBatchOpen = achBatchOpen
            )
        } else {
            // Copied to a local so the volatile field is read once; a fresh lookup is stored back
            // through also for later calls.
            val localConstructor = this.constructor
            // The parameter types must match the model's primary constructor in order, followed by
            // the Int mask and the DefaultConstructorMarker that Kotlin appends to the synthetic
            // constructor it generates for default arguments.
            val constructor = localConstructor
                ?: GiftCardReceiptDataModel::class.java.getDeclaredConstructor(
                    Long::class.javaObjectType,
                    String::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    SalesTransactionReceiptDataModel::class.javaObjectType,
                    List::class.javaObjectType,
                    List::class.javaObjectType,
                    List::class.javaObjectType,
                    List::class.javaObjectType,
                    List::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    String::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    String::class.javaObjectType,
                    String::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    BigDecimal::class.javaObjectType,
                    String::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructor = it }
            // The set bits in mask mark absent properties, and this constructor substitutes their
            // declared defaults in place of the null locals, so an absent note gets its default.
            // The trailing null fills the marker parameter.
            return constructor.newInstance(
                receiptId, receiptDate, subTotalAmount, taxAmount, totalAmount,
                serviceFeeAmount, unpaidAmount, salesTransactionReceipt, lineItems,
                discounts, expressDiscounts, lineDiscounts, expressLineItems,
                invoice, invoiceNumber, latitude, longitude, note, soldBy,
                orderDiscountRate, orderDiscountAmount, availableBalance,
                achSettledDate, achBatchOpen, mask, null
            )
        }
    }

    /**
     * Writes every property under its JSON key, in options order, through the same adapter
     * fromJson uses for that key.
     */
    override fun toJson(writer: JsonWriter, value_: GiftCardReceiptDataModel?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // Null properties pass through the nullable adapters as JSON null. Whether the name and
        // null pair appears in the output depends on the writer's serializeNulls setting, which
        // drops it by default.
        receiptIdAdapter.toJson(writer, value_.receiptId)
        writer.name("receipt_date")
        receiptDateAdapter.toJson(writer, value_.receiptDate)
        writer.name("sub_total_amount")
        decimalAdapter.toJson(writer, value_.subTotalAmount)
        writer.name("tax_amount")
        decimalAdapter.toJson(writer, value_.taxAmount)
        writer.name("total_amount")
        decimalAdapter.toJson(writer, value_.totalAmount)
        writer.name("service_fee_amount")
        decimalAdapter.toJson(writer, value_.serviceFeeAmount)
        writer.name("unpaid_amount")
        decimalAdapter.toJson(writer, value_.unpaidAmount)
        writer.name("sales_transaction_receipt")
        salesTransactionReceiptAdapter.toJson(writer, value_.salesTransactionReceipt)
        writer.name("line_items")
        lineItemsAdapter.toJson(writer, value_.lineItems)
        writer.name("discounts")
        discountsAdapter.toJson(writer, value_.discounts)
        writer.name("express_discounts")
        expressDiscountsAdapter.toJson(writer, value_.expressDiscounts)
        writer.name("discount_lines")
        // lineDiscounts is written under discount_lines, matching index 11 on the read side.
        expressDiscountsAdapter.toJson(writer, value_.lineDiscounts)
        writer.name("express_line_items")
        expressLineItemsAdapter.toJson(writer, value_.expressLineItems)
        writer.name("is_invoice")
        booleanAdapter.toJson(writer, value_.invoice)
        writer.name("invoice_number")
        receiptDateAdapter.toJson(writer, value_.invoiceNumber)
        writer.name("latitude")
        decimalAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        decimalAdapter.toJson(writer, value_.longitude)
        writer.name("note")
        noteAdapter.toJson(writer, value_.note)
        writer.name("sold_by")
        receiptDateAdapter.toJson(writer, value_.soldBy)
        writer.name("order_discount_rate")
        decimalAdapter.toJson(writer, value_.orderDiscountRate)
        writer.name("order_discount_amount")
        decimalAdapter.toJson(writer, value_.orderDiscountAmount)
        writer.name("available_balance")
        decimalAdapter.toJson(writer, value_.availableBalance)
        writer.name("settled_date")
        receiptDateAdapter.toJson(writer, value_.achSettledDate)
        writer.name("is_ach_batch_open")
        booleanAdapter.toJson(writer, value_.isAchBatchOpen)
        writer.endObject()
    }
}
