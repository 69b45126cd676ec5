/*
 * Tells DiffUtil that two discounts are the same row when their pk matches, and unchanged only
 * when they are fully equal.
 */
package com.jalrorex.util.list

import androidx.recyclerview.widget.DiffUtil

import com.jalrorex.api.model.Discount

class DiscountDiffCallback : DiffUtil.ItemCallback<Discount>() {
        override fun areItemsTheSame(oldItem: Discount, newItem: Discount) = oldItem.pk == newItem.pk
        override fun areContentsTheSame(oldItem: Discount, newItem: Discount) = oldItem == newItem
    }
