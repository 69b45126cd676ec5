/*
 * Wraps a receipt item with a quantity that starts at ONE and changes only through updateQuantity.
 * Equality and hash use only the receipt item's id, so quantity never affects them.
 */
package com.jalrorex.models

import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.domain.common.ItemQuantity

class RefundOrPreauthItem(
    val receiptItem: ReceiptItem
) {
    var quantity: ItemQuantity = ItemQuantity.ONE
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RefundOrPreauthItem) return false
        return receiptItem.id == other.receiptItem.id
    }

    override fun hashCode(): Int {
        return receiptItem.id.toInt()
    }

    fun updateQuantity(quantity: ItemQuantity) {
        this.quantity = quantity
    }
}
