package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows of the sale screen's item grid or list: the same item (by nabPk) is rebound when the item
 * or its quantity in the cart changed.
 */
internal class InventoryDiffer : DiffUtil.ItemCallback<InventoryItemWithQuantity>() {
    override fun areItemsTheSame(oldItem: InventoryItemWithQuantity, newItem: InventoryItemWithQuantity): Boolean =
        oldItem.item.nabPk == newItem.item.nabPk

    /**
     * Whole-value equality: any change to the item or its quantity in the cart rebinds the row.
     */
    override fun areContentsTheSame(oldItem: InventoryItemWithQuantity, newItem: InventoryItemWithQuantity): Boolean =
        oldItem == newItem
}
