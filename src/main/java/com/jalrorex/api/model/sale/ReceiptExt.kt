package com.jalrorex.api.model.sale

import com.jalrorex.api.model.Category
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptItem

/**
 * Splits one receipt into one receipt per item category. Items whose category is null are dropped,
 * and a receipt with no categorized items yields an empty map.
 */
fun Receipt.ticketReceiptsByCategory(): Map<Category, Receipt> {
    return receiptItems
        // Group items by category
        .groupBy { it.category }
        // Remove null category if present
        .mapNotNull { (category, items) -> category?.let { it to items } }
        // Preserve insertion order
        .associate { it }
        // Create receipt for each category with its items
        .mapValues { (_, items) ->
            Receipt().apply {
                // Each split receipt carries the parent's ticket descriptors, so every
                // per-category receipt keeps the same ticket header.
                copyTicketDescriptors(this@ticketReceiptsByCategory)
                items.forEach { addReceiptItem(it) }
            }
        }
}
