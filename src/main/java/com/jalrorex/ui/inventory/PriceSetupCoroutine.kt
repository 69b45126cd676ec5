package com.jalrorex.ui.inventory

import androidx.lifecycle.withResumed

/**
 * Once the view lifecycle is resumed, populates the form fields from the item
 * and unlocks the base price.
 */
internal class PriceSetupCoroutine(
    private val fragment: AddItemDialogFragment,
) {
    suspend fun execute() {
        // Waits until resumed so the view and its fields exist before they are filled.
        fragment.viewLifecycleOwner.lifecycle.withResumed {
            populateFields()
        }
    }

    private fun populateFields() {
        fragment.populateFromItem()
        // Unlocked only after populating, so the text watchers do not rewrite stock entries while
        // fields are filled from the item.
        fragment.isInitialPriceSetup = false
    }
}
