/*
 * Watches the custom amount field. On each change it rewrites the text in price format, then marks
 * an invalid price and asks the fragment to recompute totals.
 */
package com.jalrorex.ui.transaction

import android.text.Editable
import android.text.TextWatcher
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCompletePreauthBinding
import com.jalrorex.api.Validator
import com.jalrorex.api.util.Formatter

class SetUpListenersTextWatcher(
    private val binding: FragmentCompletePreauthBinding,
    private val fragment: CompletePreAuthFragment,
) : TextWatcher {
    override fun beforeTextChanged(
        p0: CharSequence,
        p1: Int,
        p2: Int,
        p3: Int,
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        p1: Int,
        p2: Int,
        p3: Int,
    ) {
        val price = s.toString()
        val formattedResult = Formatter.formatPrice(price)
        // A null result leaves the typed text as it is. setText changes the field again, which
        // fires its text watchers once more for the formatted value.
        if (formattedResult != null) {
            binding.customAmountEditText.setText(formattedResult)
        }
    }

    override fun afterTextChanged(p0: Editable) {
        if (!Validator.validatePrice(binding.customAmountEditText.text.toString())) {
            binding.customAmountEditText.error = fragment.getString(R.string.invalid_price)
        }
        // Totals are recomputed after every change, whether or not the price is valid.
        fragment.updateTotals()
    }
}
