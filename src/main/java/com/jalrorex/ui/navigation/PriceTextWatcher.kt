/*
 * Watches the price field. onTextChanged clears its error once it is non-empty, and
 * afterTextChanged, which TextWatcher calls next, hands the field to the activity's price
 * validation.
 */
package com.jalrorex.ui.navigation

import android.text.Editable
import android.text.TextWatcher
import com.jalrorex.paengine.view.PreventCursorPositionEditText

internal class PriceTextWatcher(private val text: PreventCursorPositionEditText, private val activity: HomeActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        activity.validatePriceField(text)
    }
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.toString().isNotEmpty()) { text.error = null }
    }
}
