package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil
import com.jalrorex.api.model.Receipt

/** Receipts (open tickets) are the same row by id; the fields a ticket row shows decide a redraw. */
class ReceiptDiffCallback : DiffUtil.ItemCallback<Receipt>() {
    override fun areItemsTheSame(oldItem: Receipt, newItem: Receipt): Boolean = oldItem.id == newItem.id

    /**
     * A change to a field outside this list doesn't redraw the row, so a field a ticket row starts
     * showing must be added here.
     */
    override fun areContentsTheSame(oldItem: Receipt, newItem: Receipt): Boolean =
        oldItem.id == newItem.id &&
            oldItem.ticketName == newItem.ticketName &&
            oldItem.identifierName == newItem.identifierName &&
            oldItem.receiptTotal == newItem.receiptTotal &&
            oldItem.receiptDate == newItem.receiptDate &&
            oldItem.isTabReceipt == newItem.isTabReceipt
}
