/*
 * Lets DiffUtil treat two Discount values as the same row when nabPk matches, and as unchanged
 * when contentEquals reports no difference.
 */
package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil
import com.jalrorex.api.model.Discount

internal class DiscountDiffCallback2 : DiffUtil.ItemCallback<Discount>() {
    override fun areItemsTheSame(oldItem: Discount, newItem: Discount): Boolean =
        oldItem.nabPk == newItem.nabPk

    override fun areContentsTheSame(oldItem: Discount, newItem: Discount): Boolean {
        return oldItem.contentEquals(newItem)
    }
}
