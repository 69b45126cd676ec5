package com.jalrorex.presentation.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * A TextWatcher to allow entry of quantity values with preset min and max values.
 */
open class QuantityTextWatcher(
    val view: EditText,
    val maxValue: Int = DEFAULT_MAX_VALUE
) : TextWatcher {

    companion object {
        private const val MIN_VALUE = 1
        private const val DEFAULT_MAX_VALUE = 999
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Normalises the field to a whole number between 1 and maxValue; for example "0042" becomes 42
     * and "5000" becomes 999 with the default maximum.
     */
    override fun afterTextChanged(editable: Editable?) {
        // If the text is null, exit
        val text = editable ?: return

        val raw = text.toString()
        // An empty field or all zeros becomes "1", so the field never stays empty or shows 0.
        val value = raw
            .replace("[^\\d]".toRegex(), "") // Strip out anything that isn't a number
            .trimStart('0') // Remove leading zeros
            .ifBlank { "$MIN_VALUE" } // If the string was blank, or entirely zeros, we'll set its value as MIN_VALUE
            .toIntOrNull() // int convert
            ?.coerceAtMost(maxValue) // set a max value
            ?: MIN_VALUE // if the string wasn't a valid int, sets as MIN_VALUE

        // If the quantity has changed...
        if (view.text.toString().toIntOrNull() != value) {
            // Remove ourselves from listening to text changes
            view.removeTextChangedListener(this)

            // Set the text of the editable as only the value integer
            text.replace(0, text.length, "$value")

            // Add ourselves back to listening to text change events
            view.addTextChangedListener(this)

            // setText runs after the listener is re-added, so this watcher fires once more; the
            // comparison above then finds no change and stops the recursion.
            view.setText("$value")
        }

        // Update the cursor selection position
        view.setSelection(view.text?.length ?: 0)
    }
}
