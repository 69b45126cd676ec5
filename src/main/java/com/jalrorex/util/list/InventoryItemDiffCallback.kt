/*
 * Tells list diffing that two items are the same row when their pk matches, and unchanged when the
 * whole items are equal.
 */
package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil

import com.jalrorex.api.model.InventoryItem

class InventoryItemDiffCallback: DiffUtil.ItemCallback<InventoryItem>() {
    override fun areItemsTheSame(oldItem: InventoryItem, newItem: InventoryItem): Boolean {
        return oldItem.pk == newItem.pk
    }

    override fun areContentsTheSame(oldItem: InventoryItem, newItem: InventoryItem): Boolean {
        return oldItem == newItem
    }
}
