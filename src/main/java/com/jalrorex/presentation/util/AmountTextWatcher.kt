/*
 * Reformats an EditText as a price after each edit. Text that already matches the dollar pattern
 * is left alone. Otherwise the digits are extracted, capped and passed through
 * Formatter.formatPrice, then written back with the cursor at the end.
 */
package com.jalrorex.presentation.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.jalrorex.api.util.Formatter

open class AmountTextWatcher(val view: EditText) : TextWatcher {
    /**
     * Accepts for example "$1,234.56" or "$1234": a dollar sign, digits with optional comma groups
     * of three, and optional two decimals.
     */
    private val amountPattern = Regex("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")
    companion object {
        private const val MAX_DIGITS = 7
    }

    override fun afterTextChanged(editable: Editable?) {
        if (editable.toString().matches(amountPattern)) return

        val amountString = editable?.let {
            // Keeps only the first seven digits, so "$12a3,456,789" becomes "1234567".
            Regex("[^\\d]").replace(it.toString(), "")
        }.orEmpty().take(MAX_DIGITS)

        val formattedAmount = Formatter.formatPrice(amountString)
        editable?.let {
            // The listener is detached around the replace so that edit does not re-enter this
            // method.
            view.removeTextChangedListener(this)
            it.replace(0, it.length, formattedAmount)
            view.addTextChangedListener(this)
        }
        view.setText(formattedAmount)
        view.setSelection(view.getText()?.length ?: 0)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Left blank
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Left blank
    }
}
