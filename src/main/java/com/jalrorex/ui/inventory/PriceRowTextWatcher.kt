/*
 * Watches the name and value fields of one price row. While text changes, it reformats the value.
 * After each edit, completing the last row records a PriceWithStock in the fragment's stockList
 * and appends another row. Editing an earlier row renames its matched stock entry. The fragment's
 * isInitialPriceSetup flag blocks stockList changes, except that an empty list still gets its
 * first entry.
 */
package com.jalrorex.ui.inventory

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.PriceRowBinding
import com.jalrorex.api.util.Formatter
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.api.model.PriceWithStock

/**
 * Text watcher for the price row fields (name and value).
 * Manages price row creation, validation, and stock list updates.
 */
internal class PriceRowTextWatcher(
    private val binding: PriceRowBinding,
    private val fragment: AddItemDialogFragment,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * This only reads the value field, whichever field fired, and applies the formatted text only
     * when formatPrice returns non-null.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, after: Int) {
        if (binding.priceValueEditText.text?.isNotEmpty() == true) {
            val price = binding.priceValueEditText.text
            val formatted = Formatter.formatPrice(price.toString())
            if (formatted != null) {
                binding.priceValueEditText.setText(formatted)
            }
            binding.priceValueEditText.error = null
        }
    }

    override fun afterTextChanged(s: Editable) {
        val priceName = binding.priceNameEditText.text.toString()
        val priceValue = binding.priceValueEditText.text.toString()

        // s is the text of whichever field changed; the row counts as last only when its root is
        // the fragment's lastPriceRow itself.
        if (binding.root == fragment.lastPriceRow &&
            s.toString().isNotEmpty() &&
            priceValue.isNotEmpty() &&
            priceName.isNotEmpty()
        ) {
            // Add an additional price row to the layout
            binding.btnPriceRemove.visibility = View.VISIBLE
            // During initial setup with entries already loaded, no entry is added, but a new row
            // is still appended.
            if (!fragment.isInitialPriceSetup || fragment.stockList.isEmpty()) {
                // The entry takes the row's barcode text, name and price, both quantities zero and
                // the flag false.
                val stock = PriceWithStock(
                    priceName,
                    binding.barcodeEditText.text.toString(),
                    Money(priceValue),
                    ItemQuantity.ZERO,
                    false,
                    ItemQuantity.ZERO,
                )
                fragment.stockList.add(stock)
                // The row selection is reset to index 0 with nothing selected, matching the reset
                // after updating an existing row.
                fragment.selectedPriceRowIndex = 0
                fragment.hasSelectedPriceRow = false
            }
            fragment.addPriceRow()
            fragment.binding.manageStockButton.visibility = View.VISIBLE
        } else if (binding.root !== fragment.lastPriceRow &&
            !fragment.isInitialPriceSetup &&
            priceName.isNotEmpty() &&
            priceValue.isNotEmpty()
        ) {
            // Save the previous price row if it has values
            fragment.setPriceRowId(priceName, priceValue, binding.root)
            // setPriceRowId sets selectedPriceRowIndex; the size check stops an index past the end
            // of stockList from being used.
            if (fragment.stockList.isNotEmpty() &&
                fragment.selectedPriceRowIndex < fragment.stockList.size
            ) {
                // Only the name is written back; the typed value serves solely for the lookup.
                fragment.stockList[fragment.selectedPriceRowIndex].name = priceName
                fragment.selectedPriceRowIndex = 0
                fragment.hasSelectedPriceRow = false
            }
        }

        // Show the zero dollar hint when the price field is empty
        if (binding.priceValueEditText.text?.isEmpty() == true) {
            // This runs after the row logic, so any row with an empty value gets the hint.
            binding.priceValueEditText.setHint(R.string.zero_dollar)
        }
    }
}
