/*
 * Keeps the price field formatted while the user types: each non-empty change is rewritten through
 * the shared price formatter and clears the field error, an emptied field shows a zero-dollar
 * hint, and validation is handed to the home activity after every edit.
 */
package com.jalrorex.ui.navigation

import android.text.Editable
import android.text.TextWatcher
import ban.card.payanywhere.R
import com.jalrorex.api.util.Formatter
import com.jalrorex.paengine.view.PreventCursorPositionEditText

class PriceFormattingWatcher(private val priceField: PreventCursorPositionEditText, private val activity: HomeActivity) : TextWatcher
    {
        override fun afterTextChanged(editableText: Editable)
        {
            activity.validatePriceValueField(priceField)
        }

        override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int)
        {
            //do nothing
        }

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int)
        {
            val StrLength = priceField.text.toString().length
            if (StrLength > 0)
            {
                // A null result leaves the text as typed, but the error below is still cleared.
                val result = Formatter.formatPrice(priceField.text.toString())

                if (result != null)
                {
                    // Replacing the text runs this watcher's callbacks again for the formatted
                    // value.
                    priceField.setText(result)
                }

                priceField.error = null
            }
            else
            {
                // The error is not cleared on this path, so a message set earlier stays visible on
                // an empty field.
                priceField.setHint(R.string.zero_dollar)
            }
        }
    }
