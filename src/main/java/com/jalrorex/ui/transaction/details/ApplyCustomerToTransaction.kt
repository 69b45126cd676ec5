package com.jalrorex.ui.transaction.details

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.util.toFormattedPhone

/**
 * Applies a selected customer to the fragment's transaction and shows it.
 *
 * Sequence (must stay in order):
 * 1. Hide customer name `EditText`, show selected-customer row + email list,
 *    clear email rows.
 * 2. Set `customerNameTextView` text from `getString(two_input_space, first, last)`.
 * 3. If `phoneNumber` is not blank: show + format-set `customerPhoneNumberTextView`.
 * 4. Email block: a non-empty [TransactionDetailsFragment.note] takes precedence
 *    over the customer's first email; void/refund transactions receive the email
 *    on their parent transaction.
 * 5. Render the distinct customer emails as TextViews into `emailList`.
 * 6. Final `customer` assignment: void → `parentTransaction.customer`; refund
 *    → `cashParentTransaction`, else `creditCardParentTransaction`;
 *    otherwise `transaction.customer`.
 */
class ApplyCustomerToTransaction(
    private val fragment: TransactionDetailsFragment,
    private val firstName: String,
    private val lastName: String,
    private val phoneNumber: String,
    private val customer: Customer
) {
    /**
     * Touches views through the fragment binding, so it must run while the fragment's view exists
     * and on the main thread.
     */
    suspend operator fun invoke() {
        val b = fragment.binding
        b.customerNameEditText.visibility = View.GONE
        b.selectedCustomerRow.visibility = View.VISIBLE
        b.emailList.visibility = View.VISIBLE
        val customerEmails = mutableListOf<String>()
        // Email rows are cleared before re-adding, so applying a customer twice does not duplicate
        // rows.
        b.emailList.removeAllViews()
        b.customerNameTextView.text = fragment.getString(
            R.string.two_input_space,
            firstName, lastName
        )
        // A blank phone number leaves the phone view's visibility and text unchanged, so it never
        // hides a number shown earlier.
        if (phoneNumber.isNotBlank()) {
            b.customerPhoneNumberTextView.visibility = View.VISIBLE
            b.customerPhoneNumberTextView.text = phoneNumber.toFormattedPhone()
        }
        when {
            // A non-empty note wins over the customer's emails; when it is empty and the customer
            // has no emails, no email is added anywhere.
            fragment.note.length > 0 -> {
                val tx = fragment.transaction
                when (tx) {
                    is ReceiptVoidTransaction -> tx.parentTransaction?.addEmail(fragment.note)
                    is ReceiptRefundTransaction -> {
                        // A refund prefers its cash parent and falls back to the credit-card
                        // parent; the fallback is called without a null check.
                        val parent = tx.getCashParentTransaction()
                        if (parent != null) {
                            parent.addEmail(fragment.note)
                        } else {
                            tx.getCreditCardParentTransaction().addEmail(fragment.note)
                        }
                    }
                    else -> {
                        // For plain transactions the note replaces the email list only when the
                        // list exists and lacks the note; a null list leaves nothing changed.
                        val emails = tx?.emailList
                        if (tx != null && emails != null && !emails.contains(fragment.note)) {
                            tx.emailList?.clear()
                            tx.addEmail(fragment.note)
                        }
                    }
                }
            }
            // Only the first customer email is attached, and only to a void's or refund's parent;
            // plain transactions get no email here.
            customer.emails.isNotEmpty() -> {
                when (val tx = fragment.transaction) {
                    is ReceiptVoidTransaction -> tx.parentTransaction?.addEmail(customer.emails[0])
                    is ReceiptRefundTransaction -> {
                        val parent = tx.getCashParentTransaction()
                        if (parent != null) {
                            parent.addEmail(customer.emails[0])
                        } else {
                            tx.getCreditCardParentTransaction().addEmail(customer.emails[0])
                        }
                    }
                    else -> { /* no-op for non-void/refund on the else branch */ }
                }
            }
        }
        // distinct() drops repeated addresses, so the list ["a", "b", "a"] renders two rows.
        customerEmails.addAll(customer.emails.distinct())
        for (email in customerEmails) {
            // Uses the fragment's activity and requireContext(), which throws if the fragment is
            // detached.
            val tv = TextView(fragment.activity)
            tv.textSize = 12f
            tv.text = email
            tv.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.button_gray_new))
            b.emailList.addView(tv)
        }
        // The customer is stored on the same target the email went to: the parent for void and
        // refund, otherwise the transaction itself, and nothing when it is null.
        when (val tx = fragment.transaction) {
            is ReceiptVoidTransaction -> tx.parentTransaction?.customer = customer
            is ReceiptRefundTransaction -> {
                val parent = tx.getCashParentTransaction()
                if (parent != null) {
                    parent.customer = customer
                } else {
                    tx.getCreditCardParentTransaction().customer = customer
                }
            }
            else -> tx?.customer = customer
        }
    }
}
