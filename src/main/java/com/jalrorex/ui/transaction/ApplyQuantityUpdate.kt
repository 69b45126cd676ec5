/*
 * Applies a quantity entered for one receipt row, showing the result in the row and passing it to
 * the fragment.
 */
package com.jalrorex.ui.transaction

import ban.card.payanywhere.databinding.ItemListRowBinding
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.domain.common.toItemQuantity
import java.math.BigDecimal

internal class ApplyQuantityUpdate(
    private val decimal: BigDecimal,
    private val item: ReceiptItem,
    private val binding: ItemListRowBinding,
    private val fragment: CompletePreAuthFragment,
) {
    suspend fun execute() {
        // The entry is capped at the receipt quantity, so entering 5 for an item bought twice
        // yields 2.
        val inputQuantity = decimal.toItemQuantity().min(item.quantity)
        binding.quantityTextView.text = inputQuantity.toString()
        fragment.updateItemQuantity(item, inputQuantity)
    }
}
