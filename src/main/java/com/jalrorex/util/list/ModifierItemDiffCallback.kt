/*
 * Lets DiffUtil compare ModifierAdapter rows; both identity and contents also require an equal
 * optionCount.
 */
package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil

internal class ModifierItemDiffCallback : DiffUtil.ItemCallback<ModifierAdapter.ModifierItem>() {
    override fun areItemsTheSame(oldItem: ModifierAdapter.ModifierItem, newItem: ModifierAdapter.ModifierItem): Boolean {
        // A changed optionCount makes DiffUtil treat the row as removed and reinserted rather than
        // rebound in place.
        return oldItem.optionCount == newItem.optionCount && oldItem.modifier.nabPk == newItem.modifier.nabPk
    }

    override fun areContentsTheSame(oldItem: ModifierAdapter.ModifierItem, newItem: ModifierAdapter.ModifierItem): Boolean {
        return oldItem.optionCount == newItem.optionCount && oldItem.modifier.contentEquals(newItem.modifier)
    }
}
