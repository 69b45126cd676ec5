/*
 * Watches the item-name field. onTextChanged clears the field's error as soon as it holds text,
 * and afterTextChanged, which TextWatcher calls next, runs the activity's name validation.
 */
package com.jalrorex.ui.navigation

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

internal class ItemNameTextWatcher(private val text: EditText, private val activity: HomeActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        activity.validateItemNameField(text)
    }
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.toString().isNotEmpty()) { text.error = null }
    }
}
