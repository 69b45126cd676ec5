package com.jalrorex.ui.inventory

import android.text.Editable
import android.text.TextWatcher
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.PriceRowBinding
import com.jalrorex.presentation.views.CustomEditText

/**
 * Text watcher for the barcode edit text field.
 * Manages barcode scanner icon visibility on the edit text's compound drawables and
 * stores the barcode on the matching stock entry when the price row is filled in.
 */
internal class BarcodeRowTextWatcher(
    private val editText: CustomEditText,
    private val binding: PriceRowBinding,
    private val fragment: AddItemDialogFragment,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Show the barcode scanner icon in the compound drawable
        if (editText.text?.isNotEmpty() == true) {
            // The icon is set only when text is present; clearing is handled after the change
            // completes.
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.barcode_darkblue, 0, 0, 0)
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Remove the barcode icon when the text is cleared
        editText.text?.let {
            // Reduces to an empty check: the icon is cleared whenever the field is empty,
            // regardless of a pending scan.
            if ((!fragment.isScanInProgress.get() || it.isEmpty()) && it.isEmpty()) {
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        // Only save the barcode if the price row has a name and value and the barcode is not empty
        if (binding.priceNameEditText.text.toString().isNotEmpty() &&
            s.toString().isNotEmpty() &&
            !fragment.isInitialPriceSetup &&
            binding.priceValueEditText.text.toString().isNotEmpty()
        ) {
            // Add the barcode to the existing stock entry of this price row
            val name = binding.priceNameEditText.text.toString()
            val value = binding.priceValueEditText.text.toString()
            // Sets the fragment's selectedPriceRowIndex to the stock entry for this row, looked up by
            // name, value and row view.
            fragment.setPriceRowId(name, value, binding.root)
            // Guards against an index past the list end, which would throw on the write below.
            if (fragment.stockList.isNotEmpty() &&
                fragment.selectedPriceRowIndex < fragment.stockList.size
            ) {
                fragment.stockList[fragment.selectedPriceRowIndex].barcode = s.toString()
                // Lookup state is reset so the next row search starts fresh.
                fragment.selectedPriceRowIndex = 0
                fragment.hasSelectedPriceRow = false
            }
        }
    }
}
