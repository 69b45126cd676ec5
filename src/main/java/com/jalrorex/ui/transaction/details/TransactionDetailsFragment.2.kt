package com.jalrorex.ui.transaction.details

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import ban.card.payanywhere.R
import com.jalrorex.api.Validator
import com.jalrorex.api.helpers.OfflineSaleHelper
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.util.Formatter
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.InputType
import com.jalrorex.enums.RefundOrPreauthType
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.customer.CustomerListDialogFragment
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import com.jalrorex.ui.transaction.CompletePreAuthFragment
import com.jalrorex.ui.transaction.CompletePreauthActivity
import com.jalrorex.ui.transaction.listSummary.core.PATransactionsListAdapter
import com.jalrorex.util.toFormattedPhone

class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(),
    MenuProvider {

    companion object

    private lateinit var transactionService: ITransactionService

    private lateinit var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private var mTreeObserver: ViewTreeObserver? = null

    private var mRefund = false

    private lateinit var connectivityVerifierLazy: Lazy<ConnectivityVerifier>
    private lateinit var bindingLazy: Lazy<FragmentTransactionDetailsBinding>

    private lateinit var customerPickerLauncher: ActivityResultLauncher<Intent>

    private fun openAddCustomer(fragment: TransactionDetailsFragment, view: View) {
        val activity = fragment.activity ?: return
        fragment.appendMappedUserAction(UserActions.ACTION_SELECT_ADD_CUSTOMER)
        // Tablets pick a customer in a dialog. Phones open the list activity and ask for the
        // chosen customer to come back through the result launcher.
        if (fragment.deviceUtil.isTablet()) {
            CustomerListDialogFragment.newInstance(
                false,
                true,
                false,
                true,
                false,
                false
            ).show(activity.supportFragmentManager, "")
        } else {
            val intent = Intent(activity, CustomerListActivity::class.java)
            intent.putExtra("returnSelectedCustomerAsResult", true)
            fragment.customerPickerLauncher.launch(intent)
        }
    }

    private fun bindTransactionDetails() {
        val viewBinding = binding
        val sale = getReceiptTransaction()
        viewBinding.transactionTimeStampTextView.text = Formatter.getFormattedTransactionDate(sale?.date)
        val receiptTransaction = getReceiptTransaction()
        val customer = receiptTransaction?.customer
        setCustomer(customer)

        val customer1 = getCustomer()
        if (customer1 != null) {
            // A LinkedHashSet drops duplicate addresses while keeping the customer's order, so
            // each email gets one row.
            val emails: MutableSet<String> = LinkedHashSet()
            viewBinding.customerNameEditText.visibility = View.GONE
            viewBinding.selectedCustomerRow.visibility = View.VISIBLE
            viewBinding.customerLookUpIcon.visibility = View.GONE
            if (customer1.hasName()) {
                setCustomerName(customer1.fullName)
            }
            if (customer1.emails.isNotEmpty()) {
                viewBinding.emailList.visibility = View.VISIBLE
                emails.addAll(customer1.emails)
            }
            // Email rows are appended to the list without clearing it first, so each call adds its
            // rows after any that are already there.
            for (element in emails) {
                val emailTextView = TextView(activity)
                emailTextView.textSize = 12f
                emailTextView.text = element
                emailTextView.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.button_gray_new
                    )
                )
                viewBinding.emailList.addView(emailTextView)
            }
            if (customer1.hasPhoneNumber()) {
                val phone = customer1.phoneNumber
                setCustomerPhone(phone.toFormattedPhone())
            }
        }
        // Notes stay hidden unless the transaction has a comment, so a missing transaction also
        // leaves them hidden.
        val mReceiptTransaction = getReceiptTransaction()
        if (mReceiptTransaction != null && mReceiptTransaction.hasComment()) {
            viewBinding.notesLayout.visibility = View.VISIBLE
            viewBinding.notesTextView.text = getReceiptTransaction()?.comment
        }
        // The refund flag overrides the transaction's own type. Any receipt transaction that
        // matches none of the known types is also rendered as a refund.
        if (mRefund) {
            populateRefundDetails()
        } else {
            when (val transaction = getReceiptTransaction()) {
                is ReceiptCashTransaction -> showCashSaleDetails()
                is ReceiptCreditCardTransaction -> showCreditCardDetails()
                is ReceiptPreAuthTransaction -> showPreAuthDetails()
                is ReceiptVoidTransaction     -> setupVoidDetails(transaction)
                is AchTransaction -> populateAchDetails()
                else -> {
                    populateRefundDetails()
                }

            }
        }

        // The global layout listener is added only after every view is filled in, and only while
        // the observer is still alive, because adding to a dead observer throws.
        if (mTreeObserver != null && mTreeObserver!!.isAlive) {
            mTreeObserver!!.addOnGlobalLayoutListener(mGlobalLayoutListener)
        }
    }

    /**
     * A card pre-auth never shows the complete button. A non-card one shows it only when the
     * receipt does not hold exactly one credit card transaction and the validator accepts the
     * sale.
     */
    private fun showPreAuthDetails() {
        val sale = getReceiptTransaction() as? ReceiptPreAuthTransaction ?: return
        val viewBinding = binding

        if (!sale.isCardSale) {
            if (getCurrentReceipt() != null && getCurrentReceipt()!!.creditCardTransactions != null && getCurrentReceipt()!!.creditCardTransactions.size == 1) {
                viewBinding.completePreauthButton.visibility = View.GONE
            } else if (Validator.isPreauthTransactionCompletable(sale)) {
                viewBinding.completePreauthButton.visibility = View.VISIBLE
            } else {
                viewBinding.completePreauthButton.visibility = View.GONE
            }
        } else {
            viewBinding.completePreauthButton.visibility = View.GONE
        }
        if (sale.isCardSale) {
            viewBinding.saleTypeTextView.text =
                if (sale.receipt.isInvoice) getString(R.string.paid_invoice) else if (sale.isDebit) getString(
                    R.string.two_input_space,
                    getInputTypeLabel(sale.inputType),
                    PATransactionsListAdapter.getSaleTransactionType(
                        sale.type,
                        sale.creditCardNetwork
                    )
                ) else if (sale.inputType == InputType.BARCODE) getString(R.string.barcode_sale) else if (sale.inputType == InputType.APPLE_TAP_TO_PAY) getString(
                    R.string.attp_sale
                ) else if (sale.isGiftCard) getString(
                    R.string.two_input_space,
                    getInputTypeLabel(sale.inputType),
                    getString(R.string.gift_card_sale)
                ) else getString(
                    R.string.two_input_space,
                    getInputTypeLabel(sale.inputType),
                    getString(R.string.credit_sale)
                )
        } else viewBinding.saleTypeTextView.text = getString(
            R.string.two_input_space,
            getInputTypeLabel(sale.inputType),
            getString(R.string.pre_auth_sale)
        )
        // The displayed total is the receipt total plus this sale's tip, for example 50.00 + 5.00
        // = 55.00, not the authorized amount used for plain card sales.
        viewBinding.totalTextView.text =
            Money.add(getCurrentReceipt()?.receiptTotal, sale.tipAmount).toString()
        viewBinding.receiptTotalTextView.text = getString(
            R.string.total_s,
            viewBinding.totalTextView.text
        )

        viewBinding.authorizationNumberTextView.visibility = View.VISIBLE
        viewBinding.authorizationNumberTextView.text =
            getString(R.string.auth_num_s, sale.authCode)
        viewBinding.creditCardDetailTextView.visibility = View.VISIBLE
        viewBinding.creditCardDetailTextView.text = getString(
            R.string.two_input_space,
            sale.creditCardNetwork.toString(),
            sale.lastFour
        )

        // A signature id of -1 means no signature was captured, so no load is attempted. The load
        // is keyed by the transaction id, falling back to 0 if it cannot be read.
        if (sale.signatureImageId != -1L) {
            loadSignature(getReceiptTransaction()?.id ?: 0L)
        }

        viewBinding.tipTextView.text = getString(R.string.tip_s, sale.tipAmount)
    }

    private fun showCashSaleDetails() {
        val sale = getReceiptTransaction() as? ReceiptCashTransaction ?: return
        val viewBinding = binding
        if (sale.receipt.isInvoice) viewBinding.saleTypeTextView.setText(R.string.paid_invoice) else viewBinding.saleTypeTextView.setText(
            R.string.cash_sale
        )
        // Cash sales show the receipt total with no tip. The tip row is hidden, and the tendered
        // and change rows are shown instead.
        viewBinding.totalTextView.text = getCurrentReceipt()?.receiptTotal.toString()
        viewBinding.tipTextView.visibility = View.GONE
        viewBinding.tenderedAmountTextView.visibility = View.VISIBLE
        viewBinding.tenderedAmountTextView.text =
            getString(R.string.tendered_amount_s, sale.tenderedAmount)
        viewBinding.changeAmountTextView.visibility = View.VISIBLE
        viewBinding.changeAmountTextView.text =
            getString(R.string.change_amount_s, sale.changeAmount)
    }

    private fun showCreditCardDetails() {
        val sale = getReceiptTransaction() as? ReceiptCreditCardTransaction ?: return
        val viewBinding = binding
        val inputLabel = getInputTypeLabel(sale.inputType)
        viewBinding.saleTypeTextView.text =
            when {
                sale.receipt.isInvoice -> getString(R.string.paid_invoice)
                sale.isDebit -> getString(
                    R.string.two_input_space,
                    inputLabel,
                    PATransactionsListAdapter.getSaleTransactionType(
                        sale.type,
                        sale.creditCardNetwork
                    )
                )
                sale.inputType == InputType.BARCODE -> getString(R.string.barcode_sale)
                sale.inputType == InputType.APPLE_TAP_TO_PAY -> getString(R.string.attp_sale)
                sale.isGiftCard -> getString(
                    R.string.two_input_space,
                    inputLabel,
                    getString(R.string.gift_card_sale)
                )
                else -> getString(
                    R.string.two_input_space,
                    inputLabel,
                    getString(R.string.credit_sale)
                )
            }
        // A card sale's total is the authorized amount plus tip, for example 20.00 + 3.00 = 23.00.
        // The receipt total line below reuses this text instead of recomputing it.
        viewBinding.totalTextView.text =
            Money.add(sale.authorizedAmount, sale.tipAmount).toString()
        viewBinding.receiptTotalTextView.text = getString(
            R.string.total_s,
            viewBinding.totalTextView.text
        )
        viewBinding.creditCardDetailTextView.visibility = View.VISIBLE
        viewBinding.creditCardDetailTextView.text = getString(
            R.string.two_input_space,
            sale.creditCardNetwork.toString(),
            sale.lastFour
        )
        viewBinding.instantFundedTextView.visibility =
            if (sale.isInstantFunded) View.VISIBLE else View.GONE
        // The auth number shows only when no signature is shown. When a signature is shown, the
        // offline processing button appears instead, but only if the process view is wanted and
        // the device is online.
        if (!shouldShowSignature) {
            viewBinding.authorizationNumberTextView.visibility = View.VISIBLE
            viewBinding.authorizationNumberTextView.text =
                getString(R.string.auth_num_s, sale.authCode)
        } else if (shouldShowProcessView && connectivityVerifier.isConnectedToInternet) {
            viewBinding.processOfflineTxnButton.visibility = View.VISIBLE
        }
        if (sale.signatureImageId != -1L) {
            loadSignature(sale.id)
        }
        viewBinding.tipTextView.text = getString(R.string.tip_s, sale.tipAmount)
    }

    private fun populateAchDetails() {
        // ACH details use the receipt total and hide the auth number, since no card authorization
        // is shown for this type.
        binding.totalTextView.text = getReceipt()?.receiptTotal.toString()
        binding.authorizationNumberTextView.visibility = View.GONE
        binding.receiptTotalTextView.text = getString(
            R.string.total_s,
            binding.totalTextView.text
        )
        binding.saleTypeTextView.text = getString(R.string.ach_sale)
    }

    private fun populateRefundDetails() {
        val viewBinding = binding
        val originalTxn = getReceiptTransaction()?.originalTransaction
        // The input label comes from the original transaction when it is a card sale. When there
        // is no original, it comes from the refund itself if that is a card transaction. Every
        // other case leaves it null, so the cash and pre-auth refund branches fall back to the
        // plain refund text.
        val inputLabel = if (originalTxn is ReceiptCreditCardTransaction || (originalTxn == null && getReceiptTransaction() is ReceiptCreditCardTransaction)) {
            val creditCardTransaction = originalTxn as? ReceiptCreditCardTransaction
            if (creditCardTransaction != null) {
                getInputTypeLabel(creditCardTransaction.inputType)
            } else {
                val mRefundTransaction = getReceiptTransaction()
                if (mRefundTransaction is ReceiptCreditCardTransaction) {
                    getInputTypeLabel(mRefundTransaction.inputType)
                } else {
                    null
                }
            }
        } else {
            null
        }
        // The sale type label depends on the kind of the original transaction, not on the refund
        // row. Anything that is neither pre-auth nor card, including a missing original, is
        // labelled as a cash refund.
        when (originalTxn) {
            is ReceiptPreAuthTransaction -> {
                viewBinding.saleTypeTextView.text = inputLabel?.let {
                    getString(R.string.two_input_space, it, getString(R.string.pre_auth_refund_sale))
                } ?: getString(R.string.pre_auth_refund_sale)
            }
            is ReceiptCreditCardTransaction -> {
                if (originalTxn.isDebit) {
                    viewBinding.saleTypeTextView.text =
                        if (originalTxn.receipt.isInvoice) {
                            getString(R.string.paid_on_invoice_s, inputLabel)
                        } else {
                            getString(R.string.two_input_space, inputLabel, getString(R.string.debit_refund))
                        }
                } else {
                    viewBinding.saleTypeTextView.text =
                        if (originalTxn.inputType == InputType.BARCODE) {
                            getString(R.string.barcode_refund)
                        } else if (originalTxn.isGiftCard) {
                            getString(R.string.two_input_space, inputLabel, getString(R.string.gift_card_refund))
                        } else if (originalTxn.isInstantFunded) {
                            getString(R.string.instant_funded_refund)
                        } else {
                            getString(R.string.two_input_space, inputLabel, getString(R.string.credit_refund))
                        }
                }
            }
            else -> {
                viewBinding.saleTypeTextView.text = inputLabel?.let {
                    getString(R.string.two_input_space, it, getString(R.string.cash_refund))
                } ?: getString(R.string.cash_refund)
            }
        }
        // This throws if the receipt transaction is null, so refund details must only be populated
        // after a transaction is set.
        val sale = getReceiptTransaction()
        // The refund total is the negated sale amount plus tax. For example, a sale amount of
        // 10.00 with 0.80 tax gives -10.00 + 0.80 = -9.20.
        viewBinding.totalTextView.text =
            Money.add(Money(-sale!!.saleAmount).toBigDecimal(), sale.totalTaxAmount).toString()
        viewBinding.receiptTotalTextView.text = getString(
            R.string.total_s,
            viewBinding.totalTextView.text
        )
    }

    override val firstContentViewId: Int
        get() = R.id.transactionTimeStampTextView

    private fun onBackKeyPressed(
        eachFragment: TransactionDetailsFragment,
        d: DialogInterface,
        i: Int,
        j: KeyEvent
    ): Boolean {
        // There is no check on the key action, so this can run on both key-down and key-up.
        // Returning false leaves the event unconsumed, so default back handling still happens
        // after the state is cleared.
        if (i == KeyEvent.KEYCODE_BACK) {
            if (eachFragment.isListRefreshRequired) eachFragment.postListRefreshEvent()
            // The cached receipt and transaction are cleared before closing, so a later open
            // starts without stale data.
            eachFragment.setCurrentReceipt(null)
            eachFragment.setReceiptTransaction(null)
            eachFragment.finishOrDismiss()
        }
        return false
    }

    override fun getContentViewRes(): Int {
        return R.layout.fragment_transaction_details
    }

    private fun openCompletePreAuth(fragment: TransactionDetailsFragment, view: View?) {
        val sale = fragment.getReceiptTransaction() ?: return
        fragment.appendMappedUserAction(UserActions.ACTION_SELECT_COMPLETE_PREAUTH)
        // The phone path passes the current receipt even when it is null. The tablet path returns
        // early instead, because the dialog needs a non-null receipt.
        if (!fragment.deviceUtil.isTablet()) {
            fragment.startActivity(
                CompletePreauthActivity.getIntent(
                    fragment.activity,
                    fragment.getCurrentReceipt(),
                    sale.id,
                    RefundOrPreauthType.ITEMIZED
                )
            )
        } else {

            if (fragment.getCurrentReceipt() == null)
                return

            CompletePreAuthFragment.newInstance(
                fragment.getCurrentReceipt()!!,
                sale.id,
                RefundOrPreauthType.ITEMIZED
            ).show(fragment.parentFragmentManager, "")
        }
    }

    private fun processOfflineSale(fragment: TransactionDetailsFragment, view: View?) {
        // Only credit card transactions can be reprocessed from offline storage. For any other
        // type this does nothing, and no user action is recorded.
        if (fragment.getReceiptTransaction() is ReceiptCreditCardTransaction) {
            fragment.appendMappedUserAction(UserActions.ACTION_SELECT_PROCESS_OFFLINE_TXN)

            val offlineSaleHelper = OfflineSaleHelper(fragment.mGeneralApi, fragment.loginApi, fragment.mSettingsApi, fragment.deviceUtil)
            val paymentTransactionTask = offlineSaleHelper
                .getOfflineCreditSaleFromReceipt(fragment.getReceiptId())

            // The false argument and the transaction callback are passed through unchanged to the
            // shared payment task runner.
            fragment.executePaymentTask(paymentTransactionTask, false, fragment.getTxnTaskCallback())
        }
    }

    private fun onDialogDismissed(eachFragment: TransactionDetailsFragment, d: DialogInterface) {
        // Dismissal clears the same state as the back key, so both exits leave the fragment
        // without a receipt or transaction.
        if (eachFragment.isListRefreshRequired) eachFragment.postListRefreshEvent()
        eachFragment.setCurrentReceipt(null)
        eachFragment.setReceiptTransaction(null)
    }
}
