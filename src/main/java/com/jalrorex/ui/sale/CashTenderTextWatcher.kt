/*
 * Watches the cash tender field. Each edit is reformatted as a price, and the accept-cash button
 * is disabled while the amount is below the cart total. Cash payment mode is entered while the
 * field has text, and left when the field is empty or the amount is zero or less.
 */
package com.jalrorex.ui.sale

import android.text.Editable
import android.text.TextWatcher

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityCheckoutBinding

import com.jalrorex.api.CartApi
import com.jalrorex.api.Validator
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money

class CashTenderTextWatcher(
    private val binding: ActivityCheckoutBinding,
    private val activity: CheckoutActivity
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        NABLog.d("onTextChanged: " + s.toString())
        val formattedPrice = Formatter.formatPrice(s.toString())
        NABLog.d("onTextChanged:formattedPrice: $formattedPrice")
        formattedPrice?.let {
            binding.cashLayout.editTextTenderAmount.setText(it)
            // Example: with a total of 10.00, a tender of 9.99 disables the button, and 10.00 or
            // more enables it.
            if (Money(it).isLessThan(CartApi.getTotal(false))) {
                activity.setAcceptCashButtonEnabled(false)
            } else {
                activity.setAcceptCashButtonEnabled(true)
            }
        }

        // The mode follows the raw text s, not the formatted value, so any non-empty input enters
        // cash mode.
        if (s?.toString()?.isNotEmpty() == true) {
            activity.enterCashPaymentMode()
        } else {
            activity.exitCashPaymentMode()
        }
    }

    override fun afterTextChanged(s: Editable?) {
        val txtAmount = binding.cashLayout.editTextTenderAmount.text.toString()
        if (!Validator.validatePrice(txtAmount)) {
            binding.cashLayout.editTextTenderAmount.error =
                activity.getString(R.string.invalid_price)
        }

        // This check runs even when validation failed above, so a zero or negative amount still
        // leaves cash mode.
        if (Money(txtAmount).isLessThanOrEqualZero()) {
            activity.exitCashPaymentMode()
        }
    }
}
