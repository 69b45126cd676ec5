package com.jalrorex.data.giftcard

import com.jalrorex.data.common.OptionMembersDataModel
import com.jalrorex.data.common.inventory.DiscountDataModel
import com.jalrorex.data.common.inventory.SalesItemDataModel
import com.jalrorex.data.network.adapters.TaxPercent
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.util.Extensions
import com.jalrorex.data.common.inventory.toDataModel
import com.jalrorex.domain.common.Money

/**
 * Moshi generates the adapter. Quantity is the only non-null property without a default, so JSON
 * lacking "quantity" cannot be read into this class. Several totals have two keys, an _amt and an
 * _amount form, and toLineItemDataModel writes the same value to both.
 */
@JsonClass(generateAdapter = true)
data class LineItemDataModel(
    @Json(name = "id")
    val lineItemId: Long? = null,
    @Json(name = "quantity")
    val quantity: ItemQuantity,
    @Json(name = "unit_price_amount")
    val unitPriceAmount: BigDecimal? = null,
    @Json(name = "sale_item_name")
    val saleItemName: String? = null,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "discount_rate")
    val discountRate: BigDecimal? = null,
    @Json(name = "discount_amount")
    val discountAmount: BigDecimal? = null,
    @TaxPercent
    @Json(name = "tax_rate")
    val taxRate: BigDecimal? = null,
    @Json(name = "total_amount")
    val totalAmount: BigDecimal? = null,
    @Json(name = "amount")
    val amount: BigDecimal? = null,
    @Json(name = "amt")
    val amt: BigDecimal? = null,
    @Json(name = "line_number")
    val lineNumber: Long? = null,
    @Json(name = "remaining_stock")
    val remainingStock: ItemQuantity? = null,
    @Json(name = "service_fee_amount")
    val serviceFeeAmount: BigDecimal? = null,
    @Json(name = "sales_item_id")
    val salesItemId: Long? = null,
    @Json(name = "itemId")
    val itemId: Long? = null,
    @Json(name = "sales_item")
    val salesItem: SalesItemDataModel? = null,
    @Json(name = "invoice_number")
    val invoiceNumber: String? = null,
    @Json(name = "discount_lines")
    val discountLines: List<DiscountDataModel>? = null,
    @Json(name = "note")
    val note: String? = null,
    @Json(name = "is_express_item")
    val expressItem: Boolean? = null,
    @Json(name = "is_active")
    val active: Boolean? = null,
    @Json(name = "is_trackable")
    val trackable: Boolean? = null,
    @Json(name = "available_balance")
    val availableBalance: BigDecimal? = null,
    @Json(name = "image_id")
    val imageId: Long? = null,

    @Json(name = "options")
    val options: List<ReceiptItemModifierDataModel>? = null,
    @Json(name = "price_at_time")
    val priceAtTime:BigDecimal? = null,

    @Json(name = "price_total_amt") val priceTotalAmount: BigDecimal? = null,
    @Json(name = "price_total_amount") val priceTotalAmountAlt: BigDecimal? = null,

    @Json(name ="price_id") val priceId :Long?=null,

    @Json(name = "categoryId")
    val categoryId:Long?=null,

    @Json(name="option_members") val optionSetMemberIds:List<OptionMembersDataModel>?= null,

    @Json(name="express_options")
    val expressOptions:List<ExpressOptionDataModel>?=null,

    @Json(name = "sub_total_amt") val subtotalAmount: BigDecimal? = null,
    @Json(name = "sub_total_amount") val subtotalAmountAlt: BigDecimal? = null,
    @Json(name = "tax_amt") val taxAmount: BigDecimal? = null,
    @Json(name = "tax_amount") val taxAmountAlt: BigDecimal? = null,
) {
    // Missing ids and line numbers become -1, and missing unit price, service fee, subtotal and
    // tax become zero. Rates, totals and amounts stay null. For example, {"quantity":2} gives
    // lineItemId -1, unitPriceAmount 0 and discountRate null.
    fun toDomain(): ReceiptData.LineItemData {
        // The value is typed Long, so -1 marks an absent id instead of null.
        val finalLineItemId: Long = (lineItemId) ?: -1
        val finalQuantity = quantity
        val finalUnitPriceAmount = (unitPriceAmount) ?: BigDecimal.ZERO
        val finalSaleItemName = saleItemName
        val finalName = name
        val finalDiscountRate = (discountRate)
        val finalDiscountAmount = (discountAmount)
        val finalTaxRate = (taxRate)
        val finalTotalAmount = (totalAmount)
        val finalAmount = (amount)
        // The domain "amt" is filled from the "amount" field as well
        val finalAmt = (amount)
        val finalLineNumber: Long = (lineNumber) ?: -1
        // Missing stock becomes ItemQuantity.ZERO rather than null.
        val finalRemainingStock = (remainingStock) ?: ItemQuantity.ZERO
        val finalServiceFeeAmount = (serviceFeeAmount) ?: BigDecimal.ZERO
        // Only sub_total_amt is read here. The sub_total_amount key is not consulted, and the same
        // holds for tax at the next line.
        val finalSubtotalAmount = (subtotalAmount) ?: BigDecimal.ZERO
        val finalTaxAmount = (taxAmount) ?: BigDecimal.ZERO
        val finalSalesItemId = (salesItemId)
        val finalItemId = itemId
        // The nested sales item and discount lines are converted only when present; otherwise they
        // stay null.
        val finalSalesItem = salesItem?.toDomain()
        val finalInvoiceNumber = invoiceNumber
        val finalDiscountLines = discountLines?.map(DiscountDataModel::toDomain)
        val finalNote = note
        val finalIsExpressItem = expressItem
        val finalActive = active
        val finalTrackable = trackable
        val finalAvailableBalance = availableBalance
        val finalImageId = imageId
        val finalOptions = options?.map { it.toDomain() }

        // priceTotalAmount is passed on unchanged from the price_total_amt key. priceId,
        // categoryId, option members and express options are not carried into the domain object.
        return ReceiptData.LineItemData(
            lineItemId = finalLineItemId,
            quantity = finalQuantity,
            unitPriceAmount = finalUnitPriceAmount,
            saleItemName = finalSaleItemName,
            name = finalName,
            discountRate = finalDiscountRate,
            discountAmount = finalDiscountAmount,
            taxRate = finalTaxRate,
            totalAmount = finalTotalAmount,
            amount = finalAmount,
            amt = finalAmt,
            priceTotalAmount = priceTotalAmount,
            lineNumber = finalLineNumber,
            remainingStock = finalRemainingStock,
            serviceFeeAmount = finalServiceFeeAmount,
            subtotalAmount = finalSubtotalAmount,
            taxAmount = finalTaxAmount,
            salesItemId = finalSalesItemId,
            itemId = finalItemId,
            salesItem = finalSalesItem,
            invoiceNumber = finalInvoiceNumber,
            discountLines = finalDiscountLines,
            note = finalNote,
            expressItem = finalIsExpressItem,
            active = finalActive,
            trackable = finalTrackable,
            availableBalance = finalAvailableBalance,
            imageId = finalImageId,
            options = finalOptions
        )
    }
}

/**
 * Copies fields one to one, except that amt takes amount. Nested sales item, discount lines and
 * options are converted only when present.
 */
fun ReceiptData.LineItemData.toDataModel() = LineItemDataModel(
    lineItemId = this.lineItemId,
    quantity = this.quantity,
    unitPriceAmount = this.unitPriceAmount,
    saleItemName = this.saleItemName,
    name = this.name,
    discountRate = this.discountRate,
    discountAmount = this.discountAmount,
    taxRate = this.taxRate,
    totalAmount = this.totalAmount,
    amount = this.amount,
    amt = this.amount,
    priceTotalAmount = this.priceTotalAmount,
    lineNumber = this.lineNumber,
    remainingStock = this.remainingStock,
    serviceFeeAmount = this.serviceFeeAmount,
    subtotalAmount = this.subtotalAmount,
    taxAmount = this.taxAmount,
    salesItemId = this.salesItemId,
    itemId = this.itemId,
    salesItem = this.salesItem?.toDataModel(),
    invoiceNumber = this.invoiceNumber,
    discountLines = this.discountLines?.map { it.toDataModel() },
    note = this.note,
    expressItem = this.expressItem,
    active = this.active,
    trackable = this.trackable,
    availableBalance = this.availableBalance,
    imageId = this.imageId,
    options = this.options?.map { it.toDataModel() }
)

/**
 * run computes the two modifier lists first and then yields the model. For example, a modifier
 * with id 5 becomes an option member. A modifier with id 0, name "Extra" and price 2 becomes an
 * express option. One with id 0 and price 0 goes into neither list. An empty list is turned into
 * null rather than sent as an empty array.
 */
fun ReceiptItem.toLineItemDataModel() = run {
    // Modifiers with an id become option members; priced, named ones without an id become express options.
    val optionMembers = itemModifiers
        .filter { it.id > 0L }
        .map { modifier ->
            OptionMembersDataModel(
                id = modifier.id,
                amount = modifier.getPrice().toBigDecimal(),
                amt = modifier.getPrice().toBigDecimal(),
                totalAmount = modifier.totalAmount?.toBigDecimal() ?: BigDecimal.ZERO,
                serviceFeeAmount = modifier.serviceFeeAmount?.toBigDecimal() ?: BigDecimal.ZERO,
                optionLineId = modifier.receiptLineItemId.takeIf { it > 0L }
            )
        }
        .takeIf { it.isNotEmpty() }
    // A modifier with no positive id that has a missing or zero price, or a blank name, lands in
    // neither list and is dropped.
    val expressOptions = itemModifiers
        .filter { modifier ->
            modifier.id <= 0L &&
                modifier.getPrice() != null &&
                !modifier.getPrice().isEqualToZero() &&
                modifier.name.isNotBlank()
        }
        .map { modifier ->
            ExpressOptionDataModel(
                name = modifier.name,
                price = modifier.getPrice().toBigDecimal(),
                totalAmount = modifier.totalAmount?.toBigDecimal() ?: BigDecimal.ZERO,
                serviceFeeAmount = modifier.serviceFeeAmount?.toBigDecimal() ?: BigDecimal.ZERO,
                optionLineId = modifier.receiptLineItemId.takeIf { it > 0L }
            )
        }
        .takeIf { it.isNotEmpty() }

    // lineItemId is left null. itemId, taxRate, priceId and categoryId are set only when positive,
    // so zero means absent. isDiscountPercent decides which field gets discountValue: a 10 percent
    // discount gives discountRate 10 and discountAmount null.
    LineItemDataModel(
        quantity = quantity,
        itemId = salesItemId.takeIf { it > 0L },
        discountRate = if (isDiscountExists() && isDiscountPercent) discountValue else null,
        discountAmount = if (isDiscountExists() && !isDiscountPercent) discountValue else null,
        taxRate = taxRate.takeIf { it > BigDecimal.ZERO },
        totalAmount = getItemTotal(quantity).toBigDecimal(),
        amount = unitPrice.toBigDecimal(),
        amt = unitPrice.toBigDecimal(),
        priceTotalAmount = priceTotalAmount?.toBigDecimal(),
        priceTotalAmountAlt = priceTotalAmount?.toBigDecimal(),
        unitPriceAmount = unitPrice.toBigDecimal(),
        serviceFeeAmount = serviceFee.toBigDecimal(),
        subtotalAmount = subTotalAmount.toBigDecimal(),
        subtotalAmountAlt = subTotalAmount.toBigDecimal(),
        taxAmount = taxAmount.toBigDecimal(),
        taxAmountAlt = taxAmount.toBigDecimal(),
        priceId = priceId.takeIf { it > 0L },
        categoryId = category?.nabPk?.takeIf { it > 0L },
        optionSetMemberIds = optionMembers,
        expressOptions = expressOptions
    )
}

/**
 * Maps a domain item to a ReceiptItem, with defaults for missing numbers and with the discount
 * flags taken from whichever discount field is positive.
 */
fun ReceiptData.LineItemData.toReceiptItem(): ReceiptItem {
    // Inside apply, this is the new ReceiptItem, so the source item is held as data.
    val data = this
    return ReceiptItem().apply {
        id = data.lineItemId
        // The fallback order is salesItemId, then itemId, then -1. For example, null and 7 give 7.
        salesItemId = data.salesItemId ?: data.itemId ?: -1L
        name = data.itemName.orEmpty()
        quantity = data.quantity
        unitPrice = Extensions.toMoney(data.unitPriceAmount)
        // If totalAmount is null, amount is used, then zero. For example, null and 12.00 give
        // 12.00.
        totalAmount = Money(data.totalAmount ?: data.amount ?: BigDecimal.ZERO)
        // This falls back to totalAmount, not amount, before zero.
        priceTotalAmount = Money(data.priceTotalAmount ?: data.totalAmount ?: BigDecimal.ZERO)
        taxRate = data.taxRate ?: BigDecimal.ZERO
        val discountAmountValue = data.discountAmount ?: BigDecimal.ZERO
        val discountRateValue = data.discountRate ?: BigDecimal.ZERO
        // A positive flat amount takes precedence over a percentage rate.
        val resolvedDiscountValue = when {
            // With discountAmount 5 and discountRate 10, this branch wins: the value is 5 and the
            // discount is marked flat.
            discountAmountValue > BigDecimal.ZERO -> {
                isDiscountPercent = false
                discountType = "flat"
                discountAmountValue
            }
            // Reached only when the flat amount is zero, negative or missing.
            discountRateValue > BigDecimal.ZERO -> {
                isDiscountPercent = true
                discountType = "percent"
                discountRateValue
            }
            else -> BigDecimal.ZERO
        }
        // When neither discount is positive, the value is zero, and isDiscountPercent and
        // discountType keep whatever ReceiptItem already holds.
        this.discountValue = resolvedDiscountValue
        remainingStock = data.remainingStock
        // Comparing with true maps null to false, and the next two lines do the same.
        expressItem = data.expressItem == true
        active = data.active == true
        trackable = data.trackable == true
        // Each option is converted and appended through addItemModifier. Nothing is added when
        // options is null.
        data.options?.forEach { addItemModifier(it.toReceiptItemModifier()) }
    }
}
