/*
 * Shows a dialog with one numeric field, prefilled from initialQuantity, and passes a validated
 * BigDecimal to onConfirm. show builds the field and the dialog, then attaches its own
 * positive-button listener, which sends the typed text to validateAndConfirm. validateAndConfirm
 * runs validate and either puts an inline error on the field, leaving the dialog open, or calls
 * onConfirm and then dismiss. The created dialog is kept in a field so that dismiss can close it
 * and clear the reference.
 */
package com.jalrorex.core_ui.util

import android.content.Context
import android.text.InputType
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalrorex.core_ui.R
import java.math.BigDecimal

class QuantityInputDialog(
    private val context: Context,
    private val allowDecimals: Boolean,
    private val initialQuantity: BigDecimal = BigDecimal.ZERO,
    private val onConfirm: (BigDecimal) -> Unit
) {

    private var dialog: AlertDialog? = null

    companion object {
        private const val MAX_DECIMALS = 3
        private const val HORIZONTAL_PADDING = 48
        private const val VERTICAL_PADDING = 0
        /**
         * Inclusive upper bound: 999 passes, while 999.001 is rejected by the comparison in
         * validate.
         */
        private val MAX_QUANTITY = BigDecimal(999)
    }

    private sealed class ValidationResult {
        data class Success(val quantity: BigDecimal) : ValidationResult()
        data class Error(val message: String) : ValidationResult()
    }

    fun show() {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(context.getString(R.string.quantity_dialog_title))

        val textInputLayout = TextInputLayout(context).apply {
            setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING)
            isErrorEnabled = true
        }
        run {
            val input = TextInputEditText(textInputLayout.context)

            input.inputType = if (allowDecimals) {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            } else {
                InputType.TYPE_CLASS_NUMBER
            }

            val defaultValue = if (allowDecimals) {
                initialQuantity.toString()
            } else {
                // toInt drops the fraction, so an initial 2.5 is shown as "2" in whole-number
                // mode.
                initialQuantity.toInt().toString()
            }

            input.setText(defaultValue)
            input.setSelection(defaultValue.length)

            textInputLayout.addView(input)

            builder.setView(textInputLayout)

            // A null listener is set here because the real handler can only be attached to the
            // button after the dialog has been shown.
            builder.setPositiveButton(context.getString(R.string.quantity_dialog_confirm), null)

            builder.setNegativeButton(context.getString(R.string.quantity_dialog_cancel), null)

            dialog = builder.create()

            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            // show must come before getButton, since AlertDialog creates its buttons only when it
            // is shown.
            dialog?.show()

            // Replace the default click handling so the dialog stays open on validation errors
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                validateAndConfirm(input.text?.toString() ?: "", textInputLayout)
            }

            input.requestFocus()
            // selectAll runs after setSelection, so the whole prefilled value ends up selected and
            // typing replaces it.
            input.selectAll()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    private fun validate(input: String): ValidationResult {
        if (input.isBlank()) {
            return ValidationResult.Error(context.getString(R.string.quantity_dialog_error_empty))
        }

        val value = input.toBigDecimalOrNull()
            ?: return ValidationResult.Error(context.getString(R.string.quantity_dialog_error_invalid_format))

        // Zero is accepted here, and only negative values are rejected.
        if (value < BigDecimal.ZERO) {
            return ValidationResult.Error(context.getString(R.string.quantity_dialog_error_greater_than_zero))
        }

        if (value > MAX_QUANTITY) {
            return ValidationResult.Error(context.getString(R.string.quantity_dialog_error_max_exceeded, MAX_QUANTITY.toInt()))
        }

        if (allowDecimals) {
            // Count the digits after the decimal point
            val dotIndex = input.indexOf('.')
            // Counts the characters after the first dot, e.g. "1.2345" has length 6 and its dot at
            // index 1, giving 6 - 1 - 1 = 4, which is over 3 and fails, while "12" has no dot and
            // counts 0.
            if ((if (dotIndex < 0) 0 else input.length - dotIndex - 1) > MAX_DECIMALS) {
                return ValidationResult.Error(context.getString(R.string.quantity_dialog_error_max_decimals, MAX_DECIMALS))
            }
        }

        return ValidationResult.Success(value)
    }

    private fun validateAndConfirm(inputText: String, textInputLayout: TextInputLayout) {
        when (val result = validate(inputText)) {
            is ValidationResult.Success -> {
                textInputLayout.error = null
                onConfirm(result.quantity)
                // onConfirm receives the value before the dialog is closed and its reference is
                // cleared.
                dismiss()
            }

            is ValidationResult.Error -> {
                // The error text stays on the field until a later confirm succeeds and clears it.
                textInputLayout.error = result.message
            }
        }
    }
}
