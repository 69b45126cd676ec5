/*
 * Lets DiffUtil treat two Category values as the same row when nabPk matches, and as unchanged
 * when contentEquals reports no difference.
 */
package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil
import com.jalrorex.api.model.Category

internal class CategoryDiffCallback : DiffUtil.ItemCallback<Category>() {
    override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean =
        oldItem.nabPk == newItem.nabPk

    override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean {
        return oldItem.contentEquals(newItem)
    }
}
