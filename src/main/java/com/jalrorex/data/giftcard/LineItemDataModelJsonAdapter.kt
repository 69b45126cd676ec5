/*
 * Converts LineItemDataModel to and from JSON with Moshi, using one delegate adapter for each
 * value type, each looked up once when the adapter is built. fromJson matches each key by its
 * index in options, parses the value with the matching delegate and clears that index's bit in one
 * of two int masks. It then either calls the constructor with named arguments or, through a cached
 * reflective constructor, passes the masks so parameters whose keys never appeared take their
 * defaults. toJson writes the same keys in the same order. The order of options, the branch
 * numbers and the mask bits must stay in step.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.data.common.OptionMembersDataModel
import com.jalrorex.data.common.inventory.DiscountDataModel
import com.jalrorex.data.common.inventory.SalesItemDataModel
import com.jalrorex.data.network.adapters.TaxPercent
import com.jalrorex.domain.common.ItemQuantity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * The moshi instance is used only while the properties are set up, to resolve the delegate
 * adapters; the only state that changes after construction is constructorRef.
 */
class LineItemDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LineItemDataModel>() {
    /**
     * A key's position in this list is the number that selectName returns, so it picks the when
     * branch and the mask bit in fromJson. Index 0 uses bit 0 of maskFirst, index 31 uses bit 31,
     * and index 32 wraps to bit 0 of maskSecond. Inserting or reordering a key shifts every later
     * branch and bit unless fromJson is changed to match. Several keys (amount/amt,
     * price_total_amt/price_total_amount, sub_total_amt/sub_total_amount, tax_amt/tax_amount) are
     * separate entries that fill separate properties.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "quantity",
            "unit_price_amount",
            "sale_item_name",
            "name",
            "discount_rate",
            "discount_amount",
            "tax_rate",
            "total_amount",
            "amount",
            "amt",
            "line_number",
            "remaining_stock",
            "service_fee_amount",
            "sales_item_id",
            "itemId",
            "sales_item",
            "invoice_number",
            "discount_lines",
            "note",
            "is_express_item",
            "is_active",
            "is_trackable",
            "available_balance",
            "image_id",
            "options",
            "price_at_time",
            "price_total_amt",
            "price_total_amount",
            "price_id",
            "categoryId",
            "option_members",
            "express_options",
            "sub_total_amt",
            "sub_total_amount",
            "tax_amt",
            "tax_amount",
        )

    /**
     * Shared by every Long property: id, line_number, sales_item_id, itemId, image_id, price_id
     * and categoryId. The boxed javaObjectType is requested so the adapter can read and write
     * null.
     */
    private val lineItemIdAdapter: JsonAdapter<Long?> =
        moshi.adapter<Long?>(
            Long::class.javaObjectType,
            emptySet(),
            "lineItemId",
        )

    /**
     * Used only for the required quantity key. Its result is checked for null right after reading,
     * unlike remaining_stock, which has the same type.
     */
    private val quantityAdapter: JsonAdapter<ItemQuantity> =
        moshi.adapter<ItemQuantity>(
            ItemQuantity::class.java,
            emptySet(),
            "quantity",
        )

    /**
     * Despite its label, this is the delegate for every unqualified BigDecimal property, including
     * discount, total, fee, balance, price, subtotal and tax amounts. Only tax_rate uses a
     * different decimal adapter.
     */
    private val unitPriceAmountAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter<BigDecimal>(
            BigDecimal::class.java,
            emptySet(),
            "unitPriceAmount",
        )

    /**
     * Shared by sale_item_name, name, invoice_number and note.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(
            String::class.java,
            emptySet(),
            "saleItemName",
        )

    /**
     * Looked up with the TaxPercent qualifier, so Moshi returns the adapter registered for that
     * annotation, not the plain BigDecimal one. tax_rate is the only key read and written with it,
     * in both directions.
     */
    private val taxRateAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter<BigDecimal?>(
            BigDecimal::class.java,
            setOf(TaxPercent()),
            "taxRate",
        )

    /**
     * Has the same type as quantityAdapter but is resolved separately. fromJson stores its result
     * without any null check, so remaining_stock may be absent or null.
     */
    private val remainingStockAdapter: JsonAdapter<ItemQuantity> =
        moshi.adapter<ItemQuantity>(
            ItemQuantity::class.java,
            emptySet(),
            "remainingStock",
        )

    private val salesItemAdapter: JsonAdapter<SalesItemDataModel?> =
        moshi.adapter<SalesItemDataModel?>(
            SalesItemDataModel::class.java,
            emptySet(),
            "salesItem",
        )

    /**
     * The element type is given with Types.newParameterizedType so that Moshi parses each array
     * entry as a DiscountDataModel; a raw List type would not carry it.
     */
    private val discountLinesAdapter: JsonAdapter<List<DiscountDataModel>?> =
        moshi.adapter<List<DiscountDataModel>?>(
            Types.newParameterizedType(
                List::class.java,
                DiscountDataModel::class.java,
            ),
            emptySet(),
            "discountLines",
        )

    /**
     * Shared by the three flags is_express_item, is_active and is_trackable. It is boxed so that
     * null is kept apart from false.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(
            Boolean::class.javaObjectType,
            emptySet(),
            "expressItem",
        )

    private val optionsAdapter: JsonAdapter<List<ReceiptItemModifierDataModel>?> =
        moshi.adapter<List<ReceiptItemModifierDataModel>?>(
            Types.newParameterizedType(
                List::class.java,
                ReceiptItemModifierDataModel::class.java,
            ),
            emptySet(),
            "options",
        )

    /**
     * Reads the JSON key option_members into the property optionSetMemberIds; the key and the
     * property name differ.
     */
    private val optionSetMemberIdsAdapter: JsonAdapter<List<OptionMembersDataModel>?> =
        moshi.adapter<List<OptionMembersDataModel>?>(
            Types.newParameterizedType(
                List::class.java,
                OptionMembersDataModel::class.java,
            ),
            emptySet(),
            "optionSetMemberIds",
        )

    private val expressOptionsAdapter: JsonAdapter<List<ExpressOptionDataModel>?> =
        moshi.adapter<List<ExpressOptionDataModel>?>(
            Types.newParameterizedType(
                List::class.java,
                ExpressOptionDataModel::class.java,
            ),
            emptySet(),
            "expressOptions",
        )

    @Volatile
    private var constructorRef: Constructor<LineItemDataModel>? = null

    /**
     * The capacity of 39 matches the label's exact length: 20 + 1 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("LineItemDataModel").append(')')
    }

    /**
     * A key that is present with JSON null still clears its bit, so the property becomes null. A
     * key that is absent leaves its bit set, so the property's default applies in the masked path.
     * A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): LineItemDataModel {
        var maskFirst = -1 // one bit per property 0..31, cleared once the property is read
        var maskSecond = -1 // one bit per property 32..36, cleared once the property is read

        // Each local starts as null. Whether a key was actually seen is tracked only by the masks,
        // not by these values.
        var lineItemId: Long? = null
        var quantity: ItemQuantity? = null // required
        var unitPriceAmount: BigDecimal? = null
        var saleItemName: String? = null
        var name: String? = null
        var discountRate: BigDecimal? = null
        var discountAmount: BigDecimal? = null
        var taxRate: BigDecimal? = null
        var totalAmount: BigDecimal? = null
        var amount: BigDecimal? = null
        var amt: BigDecimal? = null
        var lineNumber: Long? = null
        var remainingStock: ItemQuantity? = null
        var serviceFeeAmount: BigDecimal? = null
        var salesItemId: Long? = null
        var itemId: Long? = null
        var salesItem: SalesItemDataModel? = null
        var invoiceNumber: String? = null
        var discountLines: List<DiscountDataModel>? = null
        var note: String? = null
        var expressItem: Boolean? = null
        var active: Boolean? = null
        var trackable: Boolean? = null
        var availableBalance: BigDecimal? = null
        var imageId: Long? = null
        var options: List<ReceiptItemModifierDataModel>? = null
        var priceAtTime: BigDecimal? = null
        var priceTotalAmount: BigDecimal? = null
        var priceTotalAmountAlt: BigDecimal? = null
        var priceId: Long? = null
        var categoryId: Long? = null
        var optionSetMemberIds: List<OptionMembersDataModel>? = null
        var expressOptions: List<ExpressOptionDataModel>? = null
        var subtotalAmount: BigDecimal? = null
        var subtotalAmountAlt: BigDecimal? = null
        var taxAmount: BigDecimal? = null
        var taxAmountAlt: BigDecimal? = null

        // The reader must be positioned at an object; beginObject fails otherwise, before any
        // property is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next key against the prepared options and returns its index,
            // or -1 when the key is not in the list.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unknown key and its whole value, including nested objects or arrays, are
                    // dropped, and the loop continues with the next key.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                // id
                0 -> {
                    // Bit 0x1 stands for index 0. Each later branch clears 1 shl its index, for
                    // example index 4 clears 0x10.
                    lineItemId = lineItemIdAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x1.inv()
                }
                // quantity (required non-null)
                1 -> {
                    // This branch never clears bit 0x2, so that bit is still set when the object
                    // ends, and the fast-path test expects it set. An explicit JSON null is
                    // rejected here as unexpected, whereas an absent key is reported later as
                    // missing.
                    quantity = quantityAdapter.fromJson(reader)
                    if (quantity == null) throw Util.unexpectedNull("quantity", "quantity", reader)
                }
                // unit_price_amount
                2 -> {
                    unitPriceAmount = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x4.inv()
                }
                // sale_item_name
                3 -> {
                    saleItemName = stringAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x8.inv()
                }
                // name
                4 -> {
                    name = stringAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x10.inv()
                }
                // discount_rate
                5 -> {
                    // discount_rate is parsed by the same unqualified decimal adapter as the money
                    // amounts, not by the tax-rate adapter.
                    discountRate = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x20.inv()
                }
                // discount_amount
                6 -> {
                    discountAmount = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x40.inv()
                }
                // tax_rate
                7 -> {
                    // tax_rate is the only branch that uses the qualified decimal adapter.
                    taxRate = taxRateAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x80.inv()
                }
                // total_amount
                8 -> {
                    totalAmount = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x100.inv()
                }
                // amount
                9 -> {
                    amount = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x200.inv()
                }
                // amt
                10 -> {
                    amt = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x400.inv()
                }
                // line_number
                11 -> {
                    // line_number is read as a Long with the same adapter as id.
                    lineNumber = lineItemIdAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x800.inv()
                }
                // remaining_stock
                12 -> {
                    remainingStock = remainingStockAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x1000.inv()
                }
                // service_fee_amount
                13 -> {
                    serviceFeeAmount = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x2000.inv()
                }
                // sales_item_id
                14 -> {
                    salesItemId = lineItemIdAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x4000.inv()
                }
                // itemId
                15 -> {
                    itemId = lineItemIdAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x8000.inv()
                }
                // sales_item
                16 -> {
                    salesItem = salesItemAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x10000.inv()
                }
                // invoice_number
                17 -> {
                    invoiceNumber = stringAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x20000.inv()
                }
                // discount_lines
                18 -> {
                    discountLines = discountLinesAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x40000.inv()
                }
                // note
                19 -> {
                    note = stringAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x80000.inv()
                }
                // is_express_item
                20 -> {
                    expressItem = booleanAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x100000.inv()
                }
                // is_active
                21 -> {
                    active = booleanAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x200000.inv()
                }
                // is_trackable
                22 -> {
                    trackable = booleanAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x400000.inv()
                }
                // available_balance
                23 -> {
                    availableBalance = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x800000.inv()
                }
                // image_id
                24 -> {
                    imageId = lineItemIdAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x1000000.inv()
                }
                // options
                25 -> {
                    options = optionsAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x2000000.inv()
                }
                // price_at_time
                26 -> {
                    priceAtTime = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x4000000.inv()
                }
                // price_total_amt
                27 -> {
                    // price_total_amt fills priceTotalAmount and price_total_amount fills
                    // priceTotalAmountAlt. When both keys arrive, both values are kept and neither
                    // overrides the other.
                    priceTotalAmount = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x8000000.inv()
                }
                // price_total_amount
                28 -> {
                    priceTotalAmountAlt = unitPriceAmountAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x10000000.inv()
                }
                // price_id
                29 -> {
                    priceId = lineItemIdAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x20000000.inv()
                }
                // categoryId
                30 -> {
                    categoryId = lineItemIdAdapter.fromJson(reader)
                    maskFirst = maskFirst and 0x40000000.inv()
                }
                // option_members
                31 -> {
                    optionSetMemberIds = optionSetMemberIdsAdapter.fromJson(reader)
                    // 0x80000000 does not fit in an Int, so Kotlin reads it as a Long. toInt()
                    // turns it into Int.MIN_VALUE, and inv() gives 0x7FFFFFFF, which clears only
                    // bit 31.
                    maskFirst = maskFirst and 0x80000000.toInt().inv()
                }
                // express_options
                32 -> {
                    // Index 32 is the first property in the second mask, so index 32 + n clears
                    // bit n of maskSecond, for n from 0 to 4.
                    expressOptions = expressOptionsAdapter.fromJson(reader)
                    maskSecond = maskSecond and 0x1.inv()
                }
                // sub_total_amt
                33 -> {
                    subtotalAmount = unitPriceAmountAdapter.fromJson(reader)
                    maskSecond = maskSecond and 0x2.inv()
                }
                // sub_total_amount
                34 -> {
                    subtotalAmountAlt = unitPriceAmountAdapter.fromJson(reader)
                    maskSecond = maskSecond and 0x4.inv()
                }
                // tax_amt
                35 -> {
                    taxAmount = unitPriceAmountAdapter.fromJson(reader)
                    maskSecond = maskSecond and 0x8.inv()
                }
                // tax_amount
                36 -> {
                    taxAmountAlt = unitPriceAmountAdapter.fromJson(reader)
                    maskSecond = maskSecond and 0x10.inv()
                }
            }
        }
        // Consumes the closing brace so the reader is left just after this object for the caller.
        reader.endObject()

        // Fast path if every property with a default was present (no defaults applied)
        if (maskFirst == 0x2 && maskSecond == 0xFFFFFFE0.toInt()) {
            // This path is taken only when maskFirst is exactly 0x2, meaning every index from 0 to
            // 31 except quantity was read, and maskSecond is 0xFFFFFFE0, meaning the low five bits
            // for indices 32 to 36 were all cleared. For example, if express_options is missing,
            // maskSecond is 0xFFFFFFE1 and parsing falls through to the masked path.
            if (quantity == null) {
                // Bit 0x2 is always set at this point, so a missing quantity can reach this check
                // as well as the one after the constructor lookup.
                throw Util.missingProperty("quantity", "quantity", reader)
            }
            // Every property with a default was supplied, so a plain constructor call with named
            // arguments builds the result without any reflection.
            return LineItemDataModel(
                lineItemId = lineItemId,
                quantity = quantity,
                unitPriceAmount = unitPriceAmount,
                saleItemName = saleItemName,
                name = name,
                discountRate = discountRate,
                discountAmount = discountAmount,
                taxRate = taxRate,
                totalAmount = totalAmount,
                amount = amount,
                amt = amt,
                lineNumber = lineNumber,
                remainingStock = remainingStock,
                serviceFeeAmount = serviceFeeAmount,
                salesItemId = salesItemId,
                itemId = itemId,
                salesItem = salesItem,
                invoiceNumber = invoiceNumber,
                discountLines = discountLines,
                note = note,
                expressItem = expressItem,
                active = active,
                trackable = trackable,
                availableBalance = availableBalance,
                imageId = imageId,
                options = options,
                priceAtTime = priceAtTime,
                priceTotalAmount = priceTotalAmount,
                priceTotalAmountAlt = priceTotalAmountAlt,
                priceId = priceId,
                categoryId = categoryId,
                optionSetMemberIds = optionSetMemberIds,
                expressOptions = expressOptions,
                subtotalAmount = subtotalAmount,
                subtotalAmountAlt = subtotalAmountAlt,
                taxAmount = taxAmount,
                taxAmountAlt = taxAmountAlt,
            )
        }

        // Masked construction
        val localCtor = constructorRef
            ?: LineItemDataModel::class.java.getDeclaredConstructor(
                Long::class.javaObjectType, // lineItemId
                ItemQuantity::class.java, // quantity (required)
                BigDecimal::class.java, // unitPriceAmount
                String::class.java, // saleItemName
                String::class.java, // name
                BigDecimal::class.java, // discountRate
                BigDecimal::class.java, // discountAmount
                BigDecimal::class.java, // taxRate
                BigDecimal::class.java, // totalAmount
                BigDecimal::class.java, // amount
                BigDecimal::class.java, // amt
                Long::class.javaObjectType, // lineNumber
                ItemQuantity::class.java, // remainingStock
                BigDecimal::class.java, // serviceFeeAmount
                Long::class.javaObjectType, // salesItemId
                Long::class.javaObjectType, // itemId
                SalesItemDataModel::class.java, // salesItem
                String::class.java, // invoiceNumber
                List::class.java, // discountLines
                String::class.java, // note
                Boolean::class.javaObjectType, // expressItem
                Boolean::class.javaObjectType, // active
                Boolean::class.javaObjectType, // trackable
                BigDecimal::class.java, // availableBalance
                Long::class.javaObjectType, // imageId
                List::class.java, // options
                BigDecimal::class.java, // priceAtTime
                BigDecimal::class.java, // priceTotalAmount
                BigDecimal::class.java, // priceTotalAmountAlt
                Long::class.javaObjectType, // priceId
                Long::class.javaObjectType, // categoryId
                List::class.java, // optionSetMemberIds
                List::class.java, // expressOptions
                BigDecimal::class.java, // subtotalAmount
                BigDecimal::class.java, // subtotalAmountAlt
                BigDecimal::class.java, // taxAmount
                BigDecimal::class.java, // taxAmountAlt
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        // The constructor is looked up, and cached, before this check, so the first call with a
        // missing quantity still fills constructorRef.
        if (quantity == null) {
            throw Util.missingProperty("quantity", "quantity", reader)
        }

        // Each set bit in the two masks tells the constructor to use that parameter's default and
        // ignore the null passed in its place. For input holding only quantity and name, maskFirst
        // is 0xFFFFFFEF and maskSecond is -1, so name is taken from the input and the other
        // defaultable parameters keep their defaults. The trailing null fills the
        // DefaultConstructorMarker slot.
        return localCtor.newInstance(
            /* lineItemId */ lineItemId,
            /* quantity */ quantity,
            /* unitPriceAmount */ unitPriceAmount,
            /* saleItemName */ saleItemName,
            /* name */ name,
            /* discountRate */ discountRate,
            /* discountAmount */ discountAmount,
            /* taxRate */ taxRate,
            /* totalAmount */ totalAmount,
            /* amount */ amount,
            /* amt */ amt,
            /* lineNumber */ lineNumber,
            /* remainingStock */ remainingStock,
            /* serviceFeeAmount */ serviceFeeAmount,
            /* salesItemId */ salesItemId,
            /* itemId */ itemId,
            /* salesItem */ salesItem,
            /* invoiceNumber */ invoiceNumber,
            /* discountLines */ discountLines,
            /* note */ note,
            /* expressItem */ expressItem,
            /* active */ active,
            /* trackable */ trackable,
            /* availableBalance */ availableBalance,
            /* imageId */ imageId,
            /* options */ options,
            /* priceAtTime */ priceAtTime,
            /* priceTotalAmount */ priceTotalAmount,
            /* priceTotalAmountAlt */ priceTotalAmountAlt,
            /* priceId */ priceId,
            /* categoryId */ categoryId,
            /* optionSetMemberIds */ optionSetMemberIds,
            /* expressOptions */ expressOptions,
            /* subtotalAmount */ subtotalAmount,
            /* subtotalAmountAlt */ subtotalAmountAlt,
            /* taxAmount */ taxAmount,
            /* taxAmountAlt */ taxAmountAlt,
            /* mask1 */ maskFirst,
            /* mask2 */ maskSecond,
            /* DefaultConstructorMarker */ null,
        )
    }

    /**
     * Writes every property in the same order and under the same keys that fromJson reads, so
     * output can be parsed back. Whether null-valued keys appear in the output depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: LineItemDataModel?,
    ) {
        // This adapter never writes a JSON null for a missing model itself; a nullable model must
        // go through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        // Each key is written by name before its value, which Moshi requires inside an object.
        writer.name("id")
        lineItemIdAdapter.toJson(writer, value_.lineItemId)

        writer.name("quantity")
        // quantity is written with no null check because the model's quantity cannot be null.
        quantityAdapter.toJson(writer, value_.quantity)

        writer.name("unit_price_amount")
        unitPriceAmountAdapter.toJson(writer, value_.unitPriceAmount)

        writer.name("sale_item_name")
        stringAdapter.toJson(writer, value_.saleItemName)

        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.name("discount_rate")
        unitPriceAmountAdapter.toJson(writer, value_.discountRate)

        writer.name("discount_amount")
        unitPriceAmountAdapter.toJson(writer, value_.discountAmount)

        writer.name("tax_rate")
        // The qualified adapter is used here too, so tax_rate is written with the same adapter
        // that reads it.
        taxRateAdapter.toJson(writer, value_.taxRate)

        writer.name("total_amount")
        unitPriceAmountAdapter.toJson(writer, value_.totalAmount)

        writer.name("amount")
        unitPriceAmountAdapter.toJson(writer, value_.amount)

        writer.name("amt")
        unitPriceAmountAdapter.toJson(writer, value_.amt)

        writer.name("line_number")
        lineItemIdAdapter.toJson(writer, value_.lineNumber)

        writer.name("remaining_stock")
        remainingStockAdapter.toJson(writer, value_.remainingStock)

        writer.name("service_fee_amount")
        unitPriceAmountAdapter.toJson(writer, value_.serviceFeeAmount)

        writer.name("sales_item_id")
        lineItemIdAdapter.toJson(writer, value_.salesItemId)

        writer.name("itemId")
        lineItemIdAdapter.toJson(writer, value_.itemId)

        writer.name("sales_item")
        salesItemAdapter.toJson(writer, value_.salesItem)

        writer.name("invoice_number")
        stringAdapter.toJson(writer, value_.invoiceNumber)

        writer.name("discount_lines")
        discountLinesAdapter.toJson(writer, value_.discountLines)

        writer.name("note")
        stringAdapter.toJson(writer, value_.note)

        writer.name("is_express_item")
        booleanAdapter.toJson(writer, value_.expressItem)

        writer.name("is_active")
        booleanAdapter.toJson(writer, value_.active)

        writer.name("is_trackable")
        booleanAdapter.toJson(writer, value_.trackable)

        writer.name("available_balance")
        unitPriceAmountAdapter.toJson(writer, value_.availableBalance)

        writer.name("image_id")
        lineItemIdAdapter.toJson(writer, value_.imageId)

        writer.name("options")
        optionsAdapter.toJson(writer, value_.options)

        writer.name("price_at_time")
        unitPriceAmountAdapter.toJson(writer, value_.priceAtTime)

        writer.name("price_total_amt")
        // The two price totals are written under separate keys from separate properties. Output
        // carries both keys whenever the writer includes them.
        unitPriceAmountAdapter.toJson(writer, value_.priceTotalAmount)

        writer.name("price_total_amount")
        unitPriceAmountAdapter.toJson(writer, value_.priceTotalAmountAlt)

        writer.name("price_id")
        lineItemIdAdapter.toJson(writer, value_.priceId)

        writer.name("categoryId")
        lineItemIdAdapter.toJson(writer, value_.categoryId)

        writer.name("option_members")
        // The property optionSetMemberIds goes out under the key option_members, the same key
        // fromJson reads it from.
        optionSetMemberIdsAdapter.toJson(writer, value_.optionSetMemberIds)

        writer.name("express_options")
        expressOptionsAdapter.toJson(writer, value_.expressOptions)

        writer.name("sub_total_amt")
        unitPriceAmountAdapter.toJson(writer, value_.subtotalAmount)

        writer.name("sub_total_amount")
        unitPriceAmountAdapter.toJson(writer, value_.subtotalAmountAlt)

        writer.name("tax_amt")
        unitPriceAmountAdapter.toJson(writer, value_.taxAmount)

        writer.name("tax_amount")
        unitPriceAmountAdapter.toJson(writer, value_.taxAmountAlt)

        // Closes the object opened by beginObject; every name written above sits inside it.
        writer.endObject()
    }
}
