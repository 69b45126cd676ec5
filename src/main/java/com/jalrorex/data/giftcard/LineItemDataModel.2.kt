package com.jalrorex.data.giftcard

import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.util.Extensions
import com.jalrorex.data.common.OptionMembersDataModel
import com.jalrorex.data.common.inventory.toDataModel
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.ReceiptData

import java.math.BigDecimal

/**
 * Copies fields one to one, except that subTotalAmount takes amount rather than subtotalAmount,
 * and itemName takes name. Nested sales item, discount lines and options are converted only when
 * present.
 */
fun ReceiptData.LineItemData.toDataModel() = LineItemDataModel(
    lineItemId = this.lineItemId,
    quantity = this.quantity,
    unitPriceAmount = this.unitPriceAmount,
    saleItemName = this.saleItemName,
    itemName = this.name,
    discountRate = this.discountRate,
    discountAmount = this.discountAmount,
    taxRate = this.taxRate,
    totalAmount = this.totalAmount,
    amount = this.amount,
    subTotalAmount = this.amount,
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
 * Ids, tax rate, price id and category id at or below zero become null, so zero or negative
 * placeholders are never sent as real values.
 */
fun ReceiptItem.toLineItemDataModel() = run {
    // Modifiers with an id become option members; priced, named ones without an id become express options.
    val optionMembers = itemModifiers
        .filter { it.id > 0L }
        .map { modifier ->
            OptionMembersDataModel(
                id = modifier.id,
                price = modifier.getPrice().toBigDecimal(),
                unitPriceAmount = modifier.getPrice().toBigDecimal(),
                totalAmount = modifier.totalAmount?.toBigDecimal() ?: BigDecimal.ZERO,
                serviceFeeAmount = modifier.serviceFeeAmount?.toBigDecimal() ?: BigDecimal.ZERO,
                receiptLineItemId = modifier.receiptLineItemId.takeIf { it > 0L }
            )
        }
        .takeIf { it.isNotEmpty() }
    // A modifier with no id is kept only if it has a nonzero price and a non-blank name. Unpriced
    // or unnamed ones are dropped from both lists.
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
                receiptLineItemId = modifier.receiptLineItemId.takeIf { it > 0L }
            )
        }
        .takeIf { it.isNotEmpty() }

    // Both option lists are null rather than empty when no modifier qualifies.
    LineItemDataModel(
        quantity = quantity,
        itemId = salesItemId.takeIf { it > 0L },
        discountRate = if (isDiscountExists && isDiscountPercent) discountValue else null,
        discountAmount = if (isDiscountExists && !isDiscountPercent) discountValue else null,
        taxRate = taxRate.takeIf { it > BigDecimal.ZERO },
        totalAmount = getItemTotal(quantity).toBigDecimal(),
        amount = unitPrice.toBigDecimal(),
        subTotalAmount = unitPrice.toBigDecimal(),
        priceTotalAmount = priceTotalAmount?.toBigDecimal(),
        priceTotal = priceTotalAmount?.toBigDecimal(),
        unitPrice = unitPrice.toBigDecimal(),
        serviceFeeAmount = serviceFee.toBigDecimal(),
        subtotalAmount = subTotalAmount.toBigDecimal(),
        subTotal = subTotalAmount.toBigDecimal(),
        taxAmount = taxAmount.toBigDecimal(),
        tax = taxAmount.toBigDecimal(),
        priceId = priceId.takeIf { it > 0L },
        nabCategoryId = category?.nabPk?.takeIf { it > 0L },
        optionMembers = optionMembers,
        expressOptions = expressOptions
    )
}

/**
 * Rebuilds a ReceiptItem. Missing ids fall back to -1, and missing amounts fall back to zero.
 */
fun ReceiptData.LineItemData.toReceiptItem(): ReceiptItem {
    val data = this
    return ReceiptItem().apply {
        setId(data.lineItemId)
        // salesItemId is preferred over itemId.
        setSalesItemId(data.salesItemId ?: data.itemId ?: -1L)
        setName(data.itemName.orEmpty())
        setQuantity(data.quantity)
        setUnitPrice(Extensions.toMoney(data.unitPriceAmount))
        // The total falls back to amount, then to zero. The price total falls back to the total,
        // then to zero.
        setTotalAmount(Money(data.totalAmount ?: data.amount ?: BigDecimal.ZERO))
        setPriceTotalAmount(Money(data.priceTotalAmount ?: data.totalAmount ?: BigDecimal.ZERO))
        setTaxRate(data.taxRate ?: BigDecimal.ZERO)
        val discountAmountValue = data.discountAmount ?: BigDecimal.ZERO
        val discountRateValue = data.discountRate ?: BigDecimal.ZERO
        // A positive flat amount takes precedence over a percentage rate.
        val discountValue = when {
            // If both values are positive, the flat amount wins. For example, amount 2 with rate
            // 10 gives a flat discount of 2.
            discountAmountValue > BigDecimal.ZERO -> {
                setDiscountPercent(false)
                setDiscountType("flat")
                discountAmountValue
            }
            // When neither value is positive, the discount percent flag and type are left as the
            // ReceiptItem defaults, and the value is zero.
            discountRateValue > BigDecimal.ZERO -> {
                setDiscountPercent(true)
                setDiscountType("percent")
                discountRateValue
            }
            else -> BigDecimal.ZERO
        }
        setDiscountValue(discountValue)
        setRemainingStock(data.remainingStock)
        // Null flags are treated as false.
        setExpressItem(data.expressItem == true)
        setActive(data.active == true)
        setTrackable(data.trackable == true)
        data.options?.forEach { addItemModifier(it.toReceiptItemModifier()) }
    }
}
