/*
 * Writes each text change back into the PIN field with the cursor at its end, and after every edit
 * tells the listener whether the gift card spec accepts the PIN.
 */
package com.jalrorex.presentation.views.helpers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.jalrorex.domain.giftcard.GiftCardSpec
import com.jalrorex.presentation.views.interfaces.PinEnteredListener

internal class PinWatcher(
    private val pinEditText: EditText,
    private val giftCardSpec: GiftCardSpec? = null,
    private val pinEnteredListener: PinEnteredListener? = null
) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null) {
            return
        }
        val currentText: String = pinEditText.text.toString()

        // setText is skipped when the field already holds s, but the cursor still moves to the
        // end.
        if (currentText != s.toString()) {
            pinEditText.setText(s)
        }
        pinEditText.setSelection(s.length)
    }

    override fun afterTextChanged(s: Editable?) {
        // With no spec, or a spec that rejects the PIN, the listener receives false.
        pinEnteredListener?.onPinEntered(giftCardSpec?.isPinValid(s?.toString()) == true)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
