package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem

/**
 * Both checks look only at the item, so a change in the price list alone does not count as a
 * change and the row is not rebound.
 */
internal class InventoryItemDiffCallback2 : DiffUtil.ItemCallback<Pair<InventoryItem, List<DbPrices>>>() {
    override fun areItemsTheSame(oldItem: Pair<InventoryItem, List<DbPrices>>, newItem: Pair<InventoryItem, List<DbPrices>>): Boolean =
        oldItem.first.nabPk == newItem.first.nabPk

    override fun areContentsTheSame(oldItem: Pair<InventoryItem, List<DbPrices>>, newItem: Pair<InventoryItem, List<DbPrices>>): Boolean {
        return oldItem.first == newItem.first
    }
}
