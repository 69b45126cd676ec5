/*
 * Puts the add/edit item form into its starting state by reading settings and inventory data from
 * the fragment and writing the results back to the fragment and its binding. It then has the
 * fragment add a price row, set up prices and update modifier visibility. The fragment's binding
 * and APIs must already be available when execute runs.
 */
package com.jalrorex.ui.inventory

import android.view.View
import androidx.core.content.ContextCompat
import ban.card.payanywhere.R
import com.jalrorex.util.spinner.CategorySpinnerAdapter

/**
 * Initializes the item form with default values and UI setup.
 */
internal class ItemFormInitializer(
    private val fragment: AddItemDialogFragment,
) {
    fun execute() {
        val binding = fragment.binding
        fragment.categoryDrawable =
            ContextCompat.getDrawable(fragment.requireContext(), R.drawable.gps_add_item_image)

        fragment.categories = fragment.inventoryApi.categoryState.items
        // The list is stored on the fragment before the adapter is built from it.
        val adapter = CategorySpinnerAdapter(fragment.categories)
        adapter.categoryRequired = fragment.mSettingsApi.isExpressCategoryEnabled
        binding.selectCategory.adapter = adapter

        fragment.selectNotCategorizedCategory()

        val autoTaxString = fragment.mSettingsApi.taxPercent.toPlainString() + " " +
            fragment.getString(R.string.percent_sign)
        binding.autoTaxRadioButton.text = autoTaxString
        binding.itemImage.setImageDrawable(fragment.categoryDrawable)

        // Auto tax is preselected only for a new item with auto tax enabled; editing an existing
        // item always starts on no tax.
        if (fragment.mSettingsApi.taxAutoEnabled &&
            fragment.inventoryItem == null
        ) {
            binding.autoTaxRadioButton.isChecked = true
        } else {
            binding.taxNoneRadioButton.isChecked = true
        }

        binding.enableFractionalQuantities.visibility =
            if (fragment.mSettingsApi.decimalCountEnabled) View.VISIBLE else View.GONE
        // An existing item's own setting wins; for a new item, the fragment's isFractionalQuantity
        // flag is used.
        binding.enableFractionalQuantities.isChecked =
            fragment.inventoryItem?.usesFractionalQuantity ?: fragment.isFractionalQuantity

        fragment.addPriceRow()
        fragment.setUpPrices()

        fragment.updateModifierVisibility()
    }
}
