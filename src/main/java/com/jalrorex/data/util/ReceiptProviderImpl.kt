/*
 * Builds a Receipt from a transaction's amounts, its sale items and its order-level discounts.
 * getReceipt sets the totals first, then appends items and discounts through two Receipt extension
 * helpers. Items with no inventory record are created through InventoryApi during mapping, so
 * building a receipt can add items to inventory and, for a named ticket, ticket line items.
 */
package com.jalrorex.data.util

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptDiscount
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.model.toReceiptItem
import com.jalrorex.api.util.toMoney
import com.jalrorex.data.common.TransactionAmountDataModel
import com.jalrorex.data.interfaces.ReceiptProvider
import com.jalrorex.domain.common.ItemQuantity
import java.math.BigDecimal

class ReceiptProviderImpl(
    val inventoryApi: InventoryApi
) : ReceiptProvider {

    override fun getReceipt(
        transactionAmount: TransactionAmountDataModel,
        items: List<SaleTransactionItem>?,
        discounts: List<Discount>?,
        ticketName: String?
    ): Receipt {
        return Receipt().apply {
            // This is set before addReceiptItems runs, because that helper reads ticketName to
            // decide whether to create ticket line items.
            this.ticketName = ticketName.orEmpty()
            taxTotal = transactionAmount.taxAmount.toMoney()
            tipTotal = transactionAmount.tipAmount.toMoney()
            totalItemDiscountAmount = transactionAmount.itemDiscountAmount.toMoney()
            orderDiscountAmount = transactionAmount.totalDiscountAmount.toMoney()
            // Subtotal keeps the Receipt default unless the amount is positive, and serviceFee
            // likewise stays unset when its amount is null.
            if(transactionAmount.subtotalAmount > BigDecimal.ZERO) {
                subtotal = transactionAmount.subtotalAmount.toMoney()
            }
            transactionAmount.serviceFeeAmount?.let {
                serviceFee = it.toMoney()
            }
            receiptTotal = transactionAmount.totalAmount.toMoney()
            addReceiptItems(items)
            addReceiptDiscounts(discounts)
        }
    }

    private fun Receipt.addReceiptItems(items: List<SaleTransactionItem>?) {
        items?.filter {
            // Lines with zero or negative quantity are dropped from the receipt.
            it.quantity > ItemQuantity.ZERO
        }?.map {
            // When both keys are below 1, the item has no stored record, so it is created and
            // replaced by a line built from the new item that keeps the original quantity, express
            // modifier and discount fields. An item with either key at 1 or more passes through
            // unchanged.
            var mappedItem = if (it.nabPk < 1 && it.pk < 1) {
                // If the item does not exist in the db, add it
                val newItem = inventoryApi.newManualItem(
                    it.name,
                    it.price,
                    it.isTaxable,
                    null,
                    it.category,
                    false,
                    it.quantity,
                    it.isFavorite,
                    it.isGC
                )
                val originalItem = SaleTransactionItem(it)

                // Copy all the item details over from the newItem and set the quantity from the
                // SaleTransactionItem
                val newLineItem = SaleTransactionItem(newItem, originalItem.quantity)
                newLineItem.apply {
                    expressModifierName = originalItem.expressModifierName
                    expressModifierPrice = originalItem.expressModifierPrice
                    discountAmount = originalItem.discountAmount
                    discountPercent = originalItem.discountPercent
                    setIsDiscountPercent(originalItem.isDiscountPercent)
                }
                // A ticket line item is created only on a named ticket, and the index it returns
                // becomes the line's nabPk.
                if (!this.ticketName.isNullOrBlank()) {
                    newItem?.let {
                        // If the quick sale item was added to an open ticket,
                        // we need to notify inventory to create a line item for the ticket.
                        val itemIndexInTicket = inventoryApi.createLineItem(it)
                        newLineItem.nabPk = itemIndexInTicket
                    }
                }
                newLineItem
            } else it

            mappedItem.toReceiptItem()
        }?.forEach(this::addReceiptItem)
    }

    private fun Receipt.addReceiptDiscounts(discounts: List<Discount>?) {
        discounts?.map {
            ReceiptDiscount().apply {
                id = it.nabPk
                name = it.name
                discountType = it.type
                discount = it

                // FLAT sets only discountAmount, while PERCENT also copies value into
                // discountRate. Both take the amount from appliedDollarAmount, so no amount is
                // computed here.
                when (it.type) {
                    Discount.DiscountType.FLAT -> {
                        discountAmount = it.appliedDollarAmount
                    }

                    Discount.DiscountType.PERCENT -> {
                        discountRate = it.value
                        discountAmount = it.appliedDollarAmount
                    }
                }
            }
        }?.forEach {
            addReceiptLevelDiscount(it)
        }
    }
}
