package com.jalrorex.presentation.util

import android.text.Editable
import android.text.TextWatcher

/** A [TextWatcher] that reports only the new text, as a string. */
abstract class SimpleTextWatcher : TextWatcher {

    abstract fun onTextChanged(s: String)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null text arrives as an empty string, so implementations never get null.
        onTextChanged(s?.toString().orEmpty())
    }

    override fun afterTextChanged(s: Editable?) {}
}
