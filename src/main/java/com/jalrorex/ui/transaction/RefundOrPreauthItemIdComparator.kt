/*
 * Orders refund or pre-auth items by their receiptItem id, ascending, with null ids first.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.models.RefundOrPreauthItem

class RefundOrPreauthItemIdComparator : Comparator<RefundOrPreauthItem> {
	override fun compare(lhs: RefundOrPreauthItem, rhs: RefundOrPreauthItem) = compareValues(lhs.receiptItem.id, rhs.receiptItem.id)
}
