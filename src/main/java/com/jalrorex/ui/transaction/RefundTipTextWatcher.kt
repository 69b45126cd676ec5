package com.jalrorex.ui.transaction

import android.text.Editable
import android.text.TextWatcher
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentRefundBinding
import com.jalrorex.api.Validator
import com.jalrorex.api.util.Formatter
import com.jalrorex.domain.common.Money

//- Listens to changes in Tip Amount
class RefundTipTextWatcher(
    private val binding: FragmentRefundBinding,
    private val fragment: RefundFragment,
) : TextWatcher {

    // validates the tip after each change
    override fun afterTextChanged(s: Editable) {

        // Invalid text only shows an error and leaves the model totals unchanged.
        if (!Validator.validatePrice(binding.refundTipEditText.text.toString())) {
            binding.refundTipEditText.error = fragment.getString(R.string.invalid_price)
        } else {

            //to check if the tip entered is greater than the tip limit
            if (fragment.model.tipAmount.isGreaterThan(fragment.model.tipLimitAmount)) {

                // Update the tip amount with tip limit amount
                fragment.model.tipAmount = Money(fragment.model.tipLimitAmount.toBigDecimal())

                // Update tip amount to edit text box
                binding.refundTipEditText.setText(fragment.model.tipAmount.toString())
            }
            // Clamping example: with a limit of 5.00 and a typed 7.50, the tip becomes 5.00 before
            // the totals are recomputed.
            fragment.model.updateRefundTotals()
        }

        // Runs for both valid and invalid input.
        fragment.updateRefundAmounts()
    }

    // formats the entered tip and stores it in the model
    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {

        // A null result from the formatter leaves both the field and the model unchanged.
        val formatted = Formatter.formatPrice(s.toString())

        formatted?.let {
            binding.refundTipEditText.setText(it)
            // The model stores the formatted text, not the raw input.
            fragment.model.tipAmount = Money(it)
        }
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) = Unit
}
