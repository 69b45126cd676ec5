/*
 * Tells a DiffUtil-based list when two TransactionInfo entries are the same transaction, matched
 * on receipt id plus nabPk, and when that transaction's row needs redrawing.
 */
package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil

import com.jalrorex.api.TransactionInfo

class TransactionDiffCallback : DiffUtil.ItemCallback<TransactionInfo>() {
    override fun areItemsTheSame(
        oldItem: TransactionInfo,
        newItem: TransactionInfo,
    ): Boolean =
        oldItem.receiptId == newItem.receiptId &&
            oldItem.nabPk == newItem.nabPk

    /**
     * Changes to fields not compared here do not cause a rebind.
     */
    override fun areContentsTheSame(
        oldItem: TransactionInfo,
        newItem: TransactionInfo,
    ): Boolean =
        oldItem.receiptId == newItem.receiptId &&
            oldItem.nabPk == newItem.nabPk &&
            oldItem.saleAmount == newItem.saleAmount &&
            oldItem.customerName == newItem.customerName &&
            oldItem.saleDate == newItem.saleDate &&
            oldItem.isComplete == newItem.isComplete &&
            oldItem.saleType == newItem.saleType
}
