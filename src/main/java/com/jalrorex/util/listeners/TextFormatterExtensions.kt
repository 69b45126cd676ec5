/*
 * Adds a watcher that keeps an edit text's part before the first dot to at most seven characters
 * and the part after it to at most two, trimming the text as it changes.
 */
package com.jalrorex.util.listeners

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlin.math.min

fun EditText.setupMaxValueMask(): Unit {
    addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(c: CharSequence?, start: Int, before: Int, count: Int) {
            if (c != null) {
                val split = c.split('.')
                // For example, "12345678.9" becomes "1234567.9" with the cursor after the seventh
                // character. The setText call re-enters this listener, which then finds nothing to
                // trim.
                if (split[0].length > 7) {
                    val modifiedText =
                        "${split[0].substring(0, 7)}${if (split.size > 1) "." + split[1] else ""}"
                    this@setupMaxValueMask.setText(modifiedText)
                    this@setupMaxValueMask.setSelection(min(7, this@setupMaxValueMask.text.length))
                }
                // For example, "12.345" becomes "12.34", with the cursor moved to the end.
                if (split.size > 1 && split[1].length > 2) {
                    val modifiedText = "${split[0]}.${split[1].substring(0, 2)}"
                    this@setupMaxValueMask.setText(modifiedText)
                    this@setupMaxValueMask.setSelection(this@setupMaxValueMask.text.length)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    })
}
