/*
 * Keeps an expiry field in MM/YY shape while the user types, then reports through the listener
 * whether a complete date passes Validator; onTextChanged rewrites the text and cursor, and
 * afterTextChanged judges the result.
 */
package com.jalrorex.presentation.views.helpers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.jalrorex.api.Validator
import com.jalrorex.presentation.views.interfaces.ExpirationDateEnteredListener

import java.util.Locale

class ExpirationDateWatcher(
    private val expDateET: EditText,
    private val expirationDateListener: ExpirationDateEnteredListener?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // ignore
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.let {cha ->
            if (cha.length == 1) {
                // A month can only begin with 0 or 1, so any other first digit clears the field.
                if (cha[0] != '0' && cha[0] != '1') {
                    expDateET.setText("")
                }
            }

            // When the second digit has just been typed, a 1 followed by anything above 2 falls
            // back to "1"; otherwise a slash is appended, so "12" becomes "12/".
            if (start == 1 && before == 0 && cha.length == 2) {
                if (cha[0] == '1' && (cha[1] != '0' && cha[1] != '1' && cha[1] != '2'))
                    expDateET.setText("1")
                else
                    expDateET.setText(String.format(Locale.US, "%s/", cha.toString()))

                expDateET.setSelection(expDateET.length())
            } else if (before == 1) {
                if (start == 3 && cha.length == 3) {
                    expDateET.setText(cha.toString().subSequence(0, 3))
                    expDateET.setSelection(expDateET.length())
                } else if (start == 2 && cha.length == 2) {
                    // Deleting the slash from "12/" leaves "12" with start 2, which is cut to "1",
                    // so backspace also removes the month's second digit.
                    expDateET.setText(cha.toString().subSequence(0, 1))
                    expDateET.setSelection(expDateET.length())
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s.toString()
        if (text.length == 5 && Validator.validateExpDate(
                text.replace("/", "")
            )
        ) {
            expirationDateListener?.onExpirationDateEntered(true)
        } else if (expDateET.text.toString().isEmpty() || text.length < 5) {
            expirationDateListener?.onExpirationDateEntered(false)
        }
    }
}
