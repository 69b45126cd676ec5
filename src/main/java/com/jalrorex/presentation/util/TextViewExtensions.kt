package com.jalrorex.presentation.util

import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.JvmOverloads

/**
 * 14 characters fits a formatted ten-digit number such as "(555) 123-4567".
 */
private const val MAX_PHONE_LENGTH = 14
private val PHONE_LENGTH_FILTER = InputFilter.LengthFilter(MAX_PHONE_LENGTH)

/**
 * See formatAsPhoneNumber
 */
fun TextView.addPhoneNumberFormattingTextWatchers() {
    addTextChangedListener(PhoneNumberFormattingTextWatcher())
    (this as? EditText)?.let {
        // Replaces any filters already on the field rather than adding to them.
        filters = arrayOf(PHONE_LENGTH_FILTER)
    }
}

/**
 * An extension function for [TextView] instances (and their inheriting classes)
 * to accomplish the repetitive-effort steps of configuring the Android phone number formatting
 * and limiting text length. In addition, the optional callback will be triggered from
 * [TextWatcher.afterTextChanged] with the current string value of the input. A leading "1" or "-"
 * character will be removed from the formatted string passed as a method argument.
 *
 * ...
 * phoneField.formatAsPhoneNumber()
 * ...
 * @param onChanged Callback triggered from [TextWatcher.afterTextChanged]
 *
 */
@JvmOverloads
fun TextView.formatAsPhoneNumber(onChanged: ((phone: String) -> Unit)? = null) {
    addPhoneNumberFormattingTextWatchers()

    onChanged?.let {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val phone = s ?: return

                // Setting text inside afterTextChanged fires this watcher again; each pass removes
                // one leading "1" or "-" until none remain, and the callback runs on each pass.
                if (phone.isNotEmpty() && phone[0] in arrayOf('1', '-')) {
                    text = if (phone.length == 1) {
                        ""
                    } else {
                        phone.subSequence(1, phone.length).toString()
                    }
                }
                // Passes the current view text, which may differ from the Editable after the strip
                // above.
                it(text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
