/*
 * Raises one receipt row's quantity by one, taking the row's displayed text as the current value
 * and never going past the item's receipt quantity.
 */
package com.jalrorex.ui.transaction

import ban.card.payanywhere.databinding.ItemListRowBinding
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.toItemQuantity

internal class IncrementQuantity(
    private val binding: ItemListRowBinding,
    private val item: ReceiptItem,
    private val fragment: CompletePreAuthFragment,
) {
    suspend fun execute() {
        val currentQty = binding.quantityTextView.text.toString().toItemQuantity()
        // At the receipt quantity nothing happens. With 2.5 of 3, adding one gives 3.5 and min
        // brings it back to 3.
        if (currentQty < item.quantity) {
            val newQty = currentQty.plus(ItemQuantity.ONE).min(item.quantity)
            binding.quantityTextView.text = newQty.toString()
            fragment.updateItemQuantity(item, newQty)
        }
    }
}
