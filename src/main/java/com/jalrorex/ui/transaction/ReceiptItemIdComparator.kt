/*
 * Orders receipt items by ascending id, and compareValues ranks null ids first.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.api.model.ReceiptItem

class ReceiptItemIdComparator : Comparator<ReceiptItem> {
	override fun compare(lhs: ReceiptItem, rhs: ReceiptItem) = compareValues(lhs.id, rhs.id)
}
