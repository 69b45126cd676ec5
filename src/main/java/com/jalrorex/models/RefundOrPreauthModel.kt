/*
 * Tracks which receipt items are being refunded or completed against a sale or preauth transaction
 * and works out the money totals for that request. Two separate paths write saleTotal.
 * calculateTotals sums the saleItems list that updateQuantity edits, using each ReceiptItem's own
 * amount methods. updateItemRefund prices one item at a time into itemAmountsById, and
 * updateRefundTotals sums that map together with taxTotal. updateRefundForCustomAmount and
 * setTotalToSaleLimit replace saleTotal outright, so whichever of these runs last decides
 * saleTotal.
 */
package com.jalrorex.models

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.enums.RefundOrPreauthType
import java.math.BigDecimal
import java.math.RoundingMode

class RefundOrPreauthModel {
    var notes: String? = null
    private var refundOrCompleteAll = false // true = refund or complete all transaction
    var saleItems = ArrayList<RefundOrPreauthItem>()
    private var customAdjustmentAmount = Money()
    private var itemsTotal = Money()
    private var discountTotal = Money()
    private var taxableItemsTotal = Money()
    private var itemTaxTotal = Money()
    private var serviceFeeTotal = Money()

    var saleTotal = Money()
    var taxTotal = Money(0L)
    var tipAmount = Money(0L)
    var tipLimitAmount = Money(0L)

    /**
     * Per-item amounts keyed by ReceiptItem id. Each updateItemRefund call for an id replaces its
     * entry, and the whole map feeds updateRefundTotals.
     */
    private val itemAmountsById = HashMap<Long, ItemAmounts>()

    /**
     * total already includes tax, so tax is a share of total rather than an extra on top of it.
     */
    class ItemAmounts {
        var total = Money(0L)
        var tax = Money(0L)
    }

    var refundOrPreauthType: RefundOrPreauthType = RefundOrPreauthType.ITEMIZED
    private var transaction: ReceiptTransaction? = null // transaction allowing refund or preauth

    // set from the sale transaction's refundable amount
    var saleLimit: Money? = null
    private var totalDiscountAmount: Money? = null

    constructor() {
        //default
    }

    /**
     * saleLimit comes from the first kind that matches, checked in the order preauth, credit or
     * debit, cash, ACH. The casts rely on those flags agreeing with the concrete class. Any other
     * kind leaves saleLimit null.
     */
    constructor(transaction: ReceiptTransaction?) {
        this.transaction = transaction
        if (transaction != null) {
            saleLimit = when {
                transaction.isPreauthSale -> (transaction as ReceiptPreAuthTransaction).refundableAmount
                transaction.isCreditOrDebitSale -> (transaction as ReceiptCreditCardTransaction).getRefundableAmount()
                transaction.isCashSale -> (transaction as ReceiptCashTransaction).getRefundableAmount()
                transaction is AchTransaction -> transaction.refundableAmount
                else -> null
            }
            totalDiscountAmount = transaction.receipt.totalDiscountAmount
            NABLog.breadcrumb("Refund/PreAuthModel transaction type is " + transaction.type)
        }
    }

    /**
     * Adds one selected item's amounts for the given quantity into the running fields. Tax and the
     * taxable base grow only for taxable items. A service fee, when present, is added whole
     * whatever the quantity.
     */
    private fun accumulateItemTotals(item: ReceiptItem, quantity: ItemQuantity) {
        val itemTotal = item.getItemTotal(quantity)
        val itemDiscountTotal = item.getItemDiscountTotal(quantity)
        discountTotal.add(itemDiscountTotal)
        itemsTotal.add(itemTotal)
        if (item.isTaxable()) {
            val taxAmount = item.getTaxAmount(quantity)
            itemTaxTotal.add(taxAmount)
            taxableItemsTotal.add(itemTotal)
        }
        if (item.isServiceFeeExist()) {
            serviceFeeTotal.add(item.serviceFee)
        }
    }

    /**
     * Sums the item's modifiers, either from each stored totalAmount or as price times the item's
     * full receipt quantity. Modifiers with a null amount are skipped, so an item without
     * modifiers gives zero. Example: price 0.50 on an item of quantity 3 gives 1.50.
     */
    private fun modifiersTotal(item: ReceiptItem, useTotalAmount: Boolean): Money {
        val total = Money(0L)

        if (item.itemModifiers.isNotEmpty()) {
            for (modifiers in item.itemModifiers) {
                var modifierAmount: BigDecimal? = null
                if (!useTotalAmount) { // use price
                    modifierAmount = modifiers.price?.toBigDecimal()?.multiply(item.quantity.toBigDecimal())
                } else {
                    modifiers.totalAmount?.toBigDecimal()?.let { modifierAmount = it }
                }
                modifierAmount?.let { total.add(it) }
            }
        }

        return total
    }

    /**
     * Spreads the line's net amount evenly per unit. Example: priceTotalAmount 10.00 plus modifier
     * totals 2.00 minus discount 1.00 is 11.00. Over quantity 2 that is 5.50 per unit, so
     * refunding 1 gives 5.50, then 8% tax 0.44, for a total of 5.94.
     */
    private fun calculateItemAmountsFromPrice(item: ReceiptItem, quantity: ItemQuantity): ItemAmounts {
        val itemAmounts = ItemAmounts()
        val zeroTax = BigDecimal.ZERO
        val priceTotalAmount = Money(item.priceTotalAmount?.toBigDecimal() ?: BigDecimal.ZERO)
        priceTotalAmount.add(modifiersTotal(item, true)) // add modifiers to total
        item.discountTotalAmount?.let { priceTotalAmount.subtract(it) }

        // unit price
        val quantityValue = item.quantity.toBigDecimal()
        // item.quantity must be non-zero, because BigDecimal.divide throws ArithmeticException on
        // a zero divisor. The 12-place result keeps rounding out until the final 2-place step.
        val unitPrice = priceTotalAmount.toBigDecimal().divide(quantityValue, DIVISION_SCALE, RoundingMode.HALF_UP)
        var itemSale = unitPrice.multiply(quantity.toBigDecimal())

        // taxes
        var itemTax = zeroTax
        if (item.taxRate != zeroTax) {
            // Dividing by 100 always terminates, so the unscaled divide cannot throw. The tax
            // stays unrounded and only the total is set to money scale.
            itemTax = itemSale.multiply(item.taxRate.divide(PERCENT_DIVISOR))
            itemSale = itemSale.add(itemTax)
        }

        // total amount
        val itemTotalAmount = itemSale.setScale(MONEY_SCALE, RoundingMode.HALF_UP)

        itemAmounts.total = Money(itemTotalAmount)
        itemAmounts.tax = Money(itemTax)

        return itemAmounts
    }

    /**
     * Rebuilds the line from unitPrice instead of stored totals. Example: unitPrice 4.00 × 3 plus
     * modifiers 1.50 is 13.50. A 10% discount takes off 1.35, and a fee of 0.30 brings it to
     * 12.45, which is 4.15 per unit. Refunding 2 gives 8.30, 5% tax adds 0.415, and the total
     * rounds to 8.72.
     */
    private fun calculateItemAmountsFromUnitPrice(item: ReceiptItem, discountIsTotal: Boolean, quantity: ItemQuantity): ItemAmounts {
        val itemAmounts = ItemAmounts()
        val zeroTax = BigDecimal.ZERO
        val modifiersTotalAmount = modifiersTotal(item, false).toBigDecimal()

        // add modifiers to the price
        val priceTotalAmount = item.unitPrice.toBigDecimal().multiply(item.quantity.toBigDecimal()).add(modifiersTotalAmount)

        // discounts
        val discountValue: BigDecimal = if (item.isDiscountPercent) {
            priceTotalAmount.multiply(item.discountValue.divide(PERCENT_DIVISOR))
        } else {
            // Decides whether discountAmount already covers the whole line or is a per-unit figure
            // that must be multiplied by the receipt quantity.
            if (discountIsTotal) {
                item.discountAmount.toBigDecimal()
            } else {
                item.discountAmount.toBigDecimal().multiply(item.quantity.toBigDecimal())
            }
        }

        // total price after discounts and fees
        val afterDiscounts = priceTotalAmount.add(item.serviceFee.toBigDecimal()) // service fee should be included in total amount
                .subtract(discountValue)

        // unit price
        val priceRatio = afterDiscounts.divide(item.quantity.toBigDecimal(), DIVISION_SCALE, RoundingMode.HALF_UP)
        // Unlike the price-based path, the service fee is spread per unit here and is taxed along
        // with the price.
        var unitPrice = priceRatio.multiply(quantity.toBigDecimal())

        // taxes
        var itemTax = zeroTax
        if (item.taxRate != zeroTax) {
            itemTax = unitPrice.multiply(item.taxRate.divide(PERCENT_DIVISOR))
            unitPrice = unitPrice.add(itemTax)
        }

        // total amount
        val itemTotalAmount = unitPrice.setScale(MONEY_SCALE, RoundingMode.HALF_UP)

        itemAmounts.total = Money(itemTotalAmount)
        itemAmounts.tax = Money(itemTax)

        return itemAmounts
    }

    val transactionType: TransactionType?
        get() = transaction?.type

    /**
     * Null when there is no transaction or it is not a credit or debit sale. lastFour follows the
     * same rule.
     */
    val cCNetwork: CreditCardNetwork?
        get() {
            transaction?.let {
                return if (it.isCreditOrDebitSale) {
                    (it as ReceiptCreditCardTransaction).creditCardNetwork
                } else {
                    null
                }
            }
            return null
        }

    val lastFour: String?
        get() {
            transaction?.let {
                return if (it.isCreditOrDebitSale) {
                    (it as ReceiptCreditCardTransaction).lastFour
                } else {
                    null
                }
            }
            return null
        }

    /**
     * Resets every accumulator first, so repeated calls never stack amounts from an earlier run.
     */
    fun calculateTotals() {
        saleTotal = Money()
        itemsTotal = Money()
        discountTotal = Money()
        taxableItemsTotal = Money()
        itemTaxTotal = Money()
        serviceFeeTotal = Money()

        if (refundOrCompleteAll) {
            // In refund-or-complete-all mode, item selections and the custom adjustment are
            // ignored, and the total is just the transaction's refundable amount.
            saleTotal.add(saleLimit)
        } else {
            for (item in saleItems) {
                accumulateItemTotals(item.receiptItem, item.quantity)
            }
            // Service fees and item tax go on top of item totals before the custom adjustment is
            // added.
            itemsTotal.add(serviceFeeTotal)
            itemsTotal.add(itemTaxTotal)
            saleTotal.add(itemsTotal)
            saleTotal.add(customAdjustmentAmount)
        }
    }

    /**
     * taxTotal is not reset here and keeps its last value until updateRefundTotals runs.
     */
    fun removeAllItems() {
        saleItems.clear()
        calculateTotals()
        itemAmountsById.clear()
    }

    /**
     * A null value keeps the previous adjustment. A new value shows up only after one of the total
     * methods runs.
     */
    fun setCustomAdjustmentAmount(value: Money?) {
        value?.let {
            customAdjustmentAmount = it
        }
    }

    fun setRefundOrCompleteAll(value: Boolean) {
        refundOrCompleteAll = value
    }

    /**
     * saleTotal then refers to the same Money object as saleLimit until a recalculation assigns a
     * fresh one.
     */
    fun setTotalToSaleLimit() {
        saleLimit?.let {
            saleTotal = it
        }
    }

    /**
     * Finds an existing entry by RefundOrPreauthItem equality against a fresh wrapper of
     * receiptItem. A zero quantity removes the entry. A missing item is added only for a positive
     * quantity.
     */
    fun updateQuantity(receiptItem: ReceiptItem, quantity: ItemQuantity) {
        val itemToRefund = RefundOrPreauthItem(receiptItem)
        var item: RefundOrPreauthItem? = null

        for (btnItem in saleItems) {
            if (btnItem == itemToRefund) { // if item exisits, modify it
                item = btnItem
                break
            }
        }

        if (item != null) {
            if (quantity == ItemQuantity.ZERO) {
                saleItems.remove(item)
            } else {
                item.updateQuantity(quantity)
            }
        } else { // if item does not exist, add it
            if (quantity > ItemQuantity.ZERO) {
                itemToRefund.updateQuantity(quantity)
                saleItems.add(itemToRefund)
            }
        }

        calculateTotals()
    }

    /**
     * Drops all item amounts from saleTotal and leaves only the custom adjustment.
     */
    fun updateRefundForCustomAmount() {
        saleTotal = Money(0L)
        saleTotal.add(customAdjustmentAmount)
    }

    /**
     * A non-positive quantity stores a zero ItemAmounts for the id instead of removing it, so that
     * item adds nothing to the totals.
     */
    fun updateItemRefund(receiptItem: ReceiptItem, isPriceBased: Boolean,
                         discountIsTotal: Boolean, quantity: ItemQuantity): ItemAmounts {
        val itemAmounts = if (quantity > ItemQuantity.ZERO) {
            if (isPriceBased) {
                calculateItemAmountsFromPrice(receiptItem, quantity)
            } else {
                calculateItemAmountsFromUnitPrice(receiptItem, discountIsTotal, quantity)
            }
        } else {
            ItemAmounts()
        }

        itemAmountsById[receiptItem.id] = itemAmounts
        updateRefundTotals()
        return itemAmounts
    }

    /**
     * Sums from scratch over the map, so updating the same item again replaces its share rather
     * than adding to it.
     */
    fun updateRefundTotals() {
        saleTotal = Money(0L)
        taxTotal = Money(0L)

        for (itemAmounts in itemAmountsById.values) {
            saleTotal.add(itemAmounts.total)
            taxTotal.add(itemAmounts.tax)
        }

        saleTotal.add(customAdjustmentAmount)
    }

    companion object {
        /**
         * MONEY_SCALE rounds final totals to cents, and DIVISION_SCALE sets the precision of
         * intermediate per-unit divisions.
         */
        private const val MONEY_SCALE = 2
        private const val DIVISION_SCALE = 12
        private val PERCENT_DIVISOR = BigDecimal(100)
    }
}
