package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem

/**
 * Identity looks only at the item; contents also compare the price list, so a change in the
 * price list alone rebinds the row.
 */
internal class InventoryItemDiffCallback2 : DiffUtil.ItemCallback<Pair<InventoryItem, List<DbPrices>>>() {
    override fun areItemsTheSame(oldItem: Pair<InventoryItem, List<DbPrices>>, newItem: Pair<InventoryItem, List<DbPrices>>): Boolean =
        oldItem.first.nabPk == newItem.first.nabPk

    override fun areContentsTheSame(oldItem: Pair<InventoryItem, List<DbPrices>>, newItem: Pair<InventoryItem, List<DbPrices>>): Boolean {
        return oldItem.first == newItem.first && oldItem.second == newItem.second
    }
}
