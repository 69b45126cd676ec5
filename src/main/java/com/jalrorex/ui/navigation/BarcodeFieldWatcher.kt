/*
 * Text watcher that hands barcode validation to the home activity after each edit and clears the
 * field's error as soon as typed text holds something non-blank.
 */
package com.jalrorex.ui.navigation

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class BarcodeFieldWatcher(private val barcodeField: EditText, private val activity: HomeActivity): TextWatcher
{
    override fun afterTextChanged(editText: Editable)
    {
        activity.validateBarcodeField(barcodeField)
    }

    override fun beforeTextChanged(editText: CharSequence, start: Int, count: Int, after: Int)
    {}

    override fun onTextChanged(editText: CharSequence, start: Int, before: Int, after: Int)
    {
        // Blank or whitespace-only text keeps any error already shown.
        if(editText.toString().isNotBlank())
        {
            barcodeField.error = null
        }
    }
}
