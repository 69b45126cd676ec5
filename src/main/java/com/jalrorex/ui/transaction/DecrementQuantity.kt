/*
 * Lowers one receipt row's quantity by one, taking the row's displayed text as the current value.
 */
package com.jalrorex.ui.transaction

import ban.card.payanywhere.databinding.ItemListRowBinding
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.toItemQuantity

internal class DecrementQuantity(
    private val binding: ItemListRowBinding,
    private val fragment: CompletePreAuthFragment,
    private val item: ReceiptItem,
) {
    suspend fun execute() {
        val currentQty = binding.quantityTextView.text.toString().toItemQuantity()
        // At zero nothing happens and the fragment is not told. Otherwise 3 becomes 2, and max
        // turns 0.5 minus one into 0 instead of a negative value.
        if (currentQty > ItemQuantity.ZERO) {
            val newQty = currentQty.minus(ItemQuantity.ONE).max(ItemQuantity.ZERO)
            binding.quantityTextView.text = newQty.toString()
            fragment.updateItemQuantity(item, newQty)
        }
    }
}
