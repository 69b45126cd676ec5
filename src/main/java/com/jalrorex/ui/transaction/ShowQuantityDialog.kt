/*
 * Opens a quantity input dialog for one receipt row, prefilled with the row's shown quantity. The
 * confirmed value is applied in a coroutine tied to the fragment's view lifecycle.
 */
package com.jalrorex.ui.transaction

import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.databinding.ItemListRowBinding
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.core_ui.util.QuantityInputDialog
import com.jalrorex.domain.common.toItemQuantity
import java.math.BigDecimal
import kotlinx.coroutines.launch

internal class ShowQuantityDialog(
    private val binding: ItemListRowBinding,
    private val inventoryItem: InventoryItem?,
    private val fragment: CompletePreAuthFragment,
    private val receiptItem: ReceiptItem,
) {
    fun execute() {
        val currentQty = binding.quantityTextView.text.toString().toItemQuantity()
        // Fractional entry is allowed only when the inventory item exists and uses fractional
        // quantities, so a null item means whole numbers.
        val allowDecimal = inventoryItem?.usesFractionalQuantity == true

        val prefillValue = currentQty.toBigDecimal()

        QuantityInputDialog(
            fragment.requireContext(),
            allowDecimal,
            prefillValue,
        ) { inputQuantity ->
            launchQuantityUpdate(fragment, receiptItem, binding, inputQuantity)
        }.show()
    }

    private fun launchQuantityUpdate(
        fragment: CompletePreAuthFragment,
        item: ReceiptItem,
        binding: ItemListRowBinding,
        decimal: BigDecimal,
    ) {
        // This scope is cancelled when the fragment's view is destroyed, which matters because the
        // row binding belongs to that view.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            ApplyQuantityUpdate(decimal, item, binding, fragment).execute()
        }
    }
}
