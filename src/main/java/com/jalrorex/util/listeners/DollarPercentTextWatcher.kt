/*
 * Formats a text view as a dollar amount or a whole percentage while the user types. Whenever the
 * text stops matching the current mode's pattern, it is rebuilt from its digits alone.
 * afterTextChanged reads and rewrites the constructor's view, not the editable it receives.
 * setMode switches the mode and resets the text to a zero value, and that rewrite passes back
 * through afterTextChanged. That method also caps percentages at 99 and, when a resize model is
 * given, picks a text size from the text length.
 */
package com.jalrorex.util.listeners

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import ban.card.payanywhere.R

import com.jalrorex.util.models.TextResizeModel

import java.math.BigDecimal
import java.util.Locale

class DollarPercentTextWatcher @JvmOverloads constructor(
    private val textView: TextView,
    mode: EditMode?,
    private val resizeModel: TextResizeModel? = null
) : TextWatcher {
    /**
     * Kept mutable so setMode can change it; with a null mode no reformatting or percent capping
     * happens, though resizing still runs.
     */
    private var mode: EditMode? = mode
    val percentSign: String = textView.resources.getString(R.string.percent_sign)

    fun setMode(mode: EditMode?) {
        this.mode = mode
        if (mode !== EditMode.MODE_PERCENT) {
            textView.setText(R.string.zero_dollar)
        } else {
            textView.setText(R.string.zero_percent)
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
    override fun afterTextChanged(editable: Editable) {
        // Dollar and refund share the dollar pattern. Text that already matches is left alone,
        // which is what stops the rewrite below from looping when setting the text re-enters this
        // method.
        if ((mode == EditMode.MODE_DOLLAR || mode == EditMode.MODE_REFUND) && !editable.toString()
                .matches(dollarPattern.toRegex()) || mode == EditMode.MODE_PERCENT && !editable.toString()
                .matches(percentPattern.toRegex())
        ) {
            // Keeps only digits. For example, typing 5 after "$0.00" gives "$0.005", whose digits
            // "0005" are trimmed to "005" and shown as "$0.05".
            val replaceAll = editable.toString().replace("\\D".toRegex(), "")
            val convertedInput = StringBuilder(replaceAll)

            // Remove leading zeros (according to mode).
            while ((convertedInput.length > 3 || (mode == EditMode.MODE_PERCENT
                            && convertedInput.length > 1))
                    && convertedInput[0] == '0'
            ) {
                convertedInput.deleteCharAt(0)
            }

            // Pad with leading zeros (according to mode).
            while (convertedInput.length < 3 && mode !== EditMode.MODE_PERCENT) {
                convertedInput.insert(0, '0')
            }
            // In percent mode leading zeros go down to one digit, so "05" becomes "5%", and empty
            // input becomes "0%".
            if (mode == EditMode.MODE_PERCENT) {
                if (convertedInput.isEmpty()) {
                    convertedInput.append('0')
                }
                convertedInput.insert(convertedInput.length, '%')
            } else {
                convertedInput.insert(convertedInput.length - 2, '.')
                convertedInput.insert(0, '$')
            }
            textView.text = convertedInput.toString()
            if (textView is EditText) {
                val editText = textView as EditText
                // Moves the cursor to the end so the next digit typed is appended.
                editText.setSelection(editText.editableText.length)
            }
        }
        if (mode == EditMode.MODE_PERCENT) {
            val maxPercent = BigDecimal(99)
            val value = textView.text.toString().replace(percentSign, "")
            // Parses the text after removing the percent sign; any value above 99 is replaced with
            // "99%".
            if (BigDecimal(value).compareTo(maxPercent) == 1) {
                textView.text = String.format(Locale.US, "%s%%", maxPercent.toString())
            }
        }
        if (resizeModel != null) {
            val textLength = textView.length()
            val currentTextSize = textView.textSize
            // Switches to the smaller size once the text is longer than the threshold.
            if (textLength > resizeModel!!.textLengthThreshold && currentTextSize != resizeModel!!.smallerTextSize.toFloat()) {
                textView.setTextSize(resizeModel!!.smallerTextSize.toFloat())
            } else if (currentTextSize != resizeModel!!.biggerTextSize.toFloat()) {
                textView.setTextSize(resizeModel!!.biggerTextSize.toFloat())
            }
        }
    }

    enum class EditMode {
        MODE_DOLLAR, MODE_PERCENT, MODE_REFUND
    }

    companion object {
        private const val dollarPattern = "^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?\$"
        private const val percentPattern = "^(\\d{1,3}(\\,\\d{3})*|(\\d+))%?\$"
    }
}
