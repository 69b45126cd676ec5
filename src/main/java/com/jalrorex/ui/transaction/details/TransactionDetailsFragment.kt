package com.jalrorex.ui.transaction.details

import android.app.Dialog
import android.content.Intent
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.cardreader.ProgressStatusDialog
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.AchInputType
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.customer.CustomerListDialogFragment
import com.jalrorex.ui.customer.CustomerSearchFragment
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import com.jalrorex.util.toProperCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {

    private var progressStatusDialog: ProgressStatusDialog? = null

    private var currentDialog: Dialog? = null

    private var viewTreeObserver: ViewTreeObserver? = null

    // Set once the current receipt turns out to be an issued credit.
    private var isRefund = false

    val binding by viewBinding(FragmentTransactionDetailsBinding::bind)

    val dispatchers by inject<CoroutineDispatchers>()

    private val connectivityVerifier by inject<ConnectivityVerifier>()

    private val transactionServiceFactory by inject<TransactionServiceFactory>()

    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { onLayoutReady(this) }

    val transactionService: ITransactionService = transactionServiceFactory.transactionService

    private val achBatchOpenLazy = lazy { getAchBatchOpenArg(this) }

    private val fragmentTagLazy = lazy { getFragmentTag(this) }

    private val transactionIdLazy = lazy { getTransactionIdArg(this) }

    private val receiptIdLazy = lazy { getReceiptIdArg(this) }

    private val isProcessingLazy = lazy { isProcessing(this) }

    private val isLastTransactionLazy = lazy { isLastTransaction(this) }

    private val receiptLazy = lazy { shouldShowProcessingView(this) }

    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleActivityResult(this, result)
        }

    // Note passed in along with the selected customer, stored trimmed.
    var note: String = ""

    /**
     * Points the chosen customer at the right record: a void or a sale refund carries it on its
     * parent transaction, while an issued credit (isRefund) holds it itself. So loadTransaction
     * must already have set isRefund before this runs.
     */
    private fun applyCustomer(customer: Customer, note: String? = null) {
        this.customer = customer

        // Add this customer to the transaction.
        if (receiptTransaction is ReceiptVoidTransaction) {
            (receiptTransaction as? ReceiptVoidTransaction)?.apply {
                parentTransaction?.customer = this@TransactionDetailsFragment.customer
            }
        } else if ((receiptTransaction is ReceiptRefundTransaction) && !isRefund) {
            (receiptTransaction as? ReceiptRefundTransaction)?.apply {
                creditCardParentTransaction?.customer = this@TransactionDetailsFragment.customer
            }
        } else if (receiptTransaction is ReceiptRefundTransaction && isRefund) {
            (receiptTransaction as? ReceiptRefundTransaction)?.apply {
                customer = this@TransactionDetailsFragment.customer
            }
        } else if (receiptTransaction != null) {
            // Any other transaction type takes the customer directly.
            this.receiptTransaction?.customer = customer
        } else {
            NABLog.e("TransactionDetailsFragment", "The transaction is null, can't apply a customer")
        }

        updateCustomerView()

        // A null note keeps the note already stored, while an empty string replaces it with an
        // empty one. Trimming means a note of only spaces is stored as empty.
        if (note != null) {
            this.note = note.trim()
        }

        // Only on tablets are the customer details refreshed here and any open customer list or
        // search dialogs closed. dismissAllowingStateLoss lets that dismissal go through even
        // after state has been saved.
        if (deviceUtil.isTablet) {
            // No activity means the fragment is detached, so tablet cleanup is skipped. The
            // customer has already been set and the view updated.
            val activity = activity ?: return

            this.customer?.let { updateCustomerDetails(it) }

            activity.supportFragmentManager.fragments
                .filterIsInstance<DialogFragment>()
                .filter { it is CustomerListDialogFragment || it is CustomerSearchFragment }
                .forEach { it.dismissAllowingStateLoss() }
        }
    }

    private fun updateCustomerDetails(customer: Customer) {
        val f = view
        // Without a view, viewLifecycleOwner would throw, so the call is dropped with a log
        // instead.
        if (!isAdded || f == null) {
            NABLog.d(TAG, "setCustomerDetails called but fragment view is not available")
            return
        }

        // Scoped to the view lifecycle, so the lookup is cancelled if the view is destroyed before
        // it returns. That keeps updates from reaching a dead view.
        viewLifecycleOwner.lifecycleScope.launch {
            // The sale, invoice and quote flags are looked up off the main thread. Only then is
            // the view updated on the main dispatcher.
            val (hasSale, hasInvoice, hasQuote) = withContext(dispatchers.io) {
                CustomerDetailsTask(customer)
            }
            withContext(dispatchers.main) {
                updateCustomerDetailsInView(this@TransactionDetailsFragment, hasSale, hasInvoice, hasQuote, customer)
            }
        }
    }

    fun loadTransaction() {
        val activity = activity ?: return
        if (activity.isFinishing) return

        val transactionId = transactionId
        // -1 means no transaction was given, so the transaction stays as it is and the receipt is
        // shown as a whole.
        if (transactionId != -1L) {
            val transactionById = currentReceipt?.getTransactionById(transactionId)
            if (transactionById != null) {
                receiptTransaction = transactionById
                // Links the transaction back to its receipt so later code can reach receipt-level
                // fields such as isInvoice.
                transactionById.receipt = currentReceipt
            } else {
                NABLog.e(TAG, "Could not find transaction with id=$transactionId on receipt!")
                NABLog.d(TAG, "The receipt: $currentReceipt")

                // A transaction id that is missing from the receipt is logged and shown as a
                // general error. Loading still goes on to bind the receipt.
                val dialog = BaseProcessTaskPromptsFragment
                    .newInstance(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, true)
                dialog.show(activity.supportFragmentManager, "generalError")
            }
        }

        // determine if this was an issued credit
        if (currentReceipt?.isIssueCredit == true) {
            // Only ever set to true here, never cleared, so a later load of a different receipt
            // keeps it.
            isRefund = true
        }
        // add up tips for a split tender test drive receipt
        if (currentReceipt != null && currentReceipt?.isSplitTender == true && mGeneralApi.isTestDrive) {
            (currentReceipt?.allSaleTransactions)
                ?.filterIsInstance<ReceiptCCSaleAndPreAuthTransactionBase>()
                ?.map { it.tipAmount }
                ?.forEach { currentReceipt?.addTipToTotal(it) }
        }

        currentReceipt?.let {
            // Binding and listener setup run only while the host activity is alive, so they are
            // skipped if it is closing.
            if (isParentActivityAlive) {
                bindReceiptDetails(it)
                setUpListeners()
                updateMenuVisibility()
            }
        }
    }

    private fun populateAchDetails() {
        // This has no effect on anything but ACH transactions.
        val transaction = receiptTransaction as? AchTransaction ?: return
        with(binding) {
            saleTypeTextView.text = when {
                transaction.receipt.isInvoice -> getString(R.string.paid_invoice)
                else -> getString(
                    R.string.two_input_space,
                    AchInputType.ACH.displayName,
                    getString(R.string.debit_sale),
                )
            }
            // Shown total = authorized amount + tip. For example, 20.00 + 3.00 shows 23.00, and
            // the receipt total line reuses that same text.
            totalTextView.text = Money.add(transaction.authorizedAmount, transaction.tipAmount).toString()
            receiptTotalTextView.text = getString(R.string.total_s, totalTextView.text)

            creditCardDetailTextView.text = getString(
                R.string.two_input_space,
                transaction.achType.displayName.toProperCase(),
                transaction.lastFour,
            )
            creditCardDetailTextView.isVisible = true

            // The routing row is shown only when a routing number exists. It is never hidden here,
            // so a view reused from earlier keeps its old state.
            transaction.achRoutingNumber?.let { routingNumber ->
                achRoutingInfoTextView.text = getString(
                    R.string.two_input_space,
                    getString(R.string.routing_number),
                    routingNumber,
                )
                achRoutingInfoTextView.isVisible = true
            }
            instantFundedTextView.isVisible = transaction.isInstantFunded

            // Without a signature the auth code is shown. With one, the offline processing button
            // appears only if the processing view is wanted and the device is online.
            if (!getShouldShowSignature()) {
                authorizationNumberTextView.isVisible = true
                authorizationNumberTextView.text = getString(R.string.auth_num_s, transaction.authCode)
            } else if (shouldShowProcessView && connectivityVerifier.isConnectedToInternet) {
                processOfflineTxnButton.isVisible = true
            }

            // -1 marks that no signature image is stored.
            if (transaction.signatureImageId != -1L) {
                loadSignature(transaction.id)
            }
            tipTextView.text = getString(R.string.tip_s, transaction.tipAmount)
        }
    }

    companion object {
        const val ARG_ACH_IS_BATCH_OPEN = "arg_ach_is_batch_open"
        const val ARG_ACH_SETTLED_DATE = "arg_ach_settled_date"
        const val ARG_IS_LAST_TRANSACTION = "arg_is_last_transaction"
        const val ARG_IS_OFFLINE_TRANSACTION = "arg_is_offline_transaction"
        const val ARG_RECEIPT_ID = "arg_receipt_id"
        const val ARG_SHOW_PROCESSING_VIEW = "arg_show_processing_view"
        const val ARG_SHOW_RELATED_TRANSACTIONS = "arg_show_related_transactions"
        const val ARG_TRANSACTION_ID = "arg_transaction_id"
        const val RECEIPT_CD_VERSION = 4
        const val SALE_TYPE_TEXT_VIEW_TAG = "saleTypeTextView"
        const val TRANSACTION_SOURCE_STORE = "Store"
        private const val THIRTY = "30"
        private val TAG: String? = TransactionDetailsFragment::class.simpleName

        // Matches a decimal point followed only by zeros at the end of a string.
        private val TRAILING_ZEROS_REGEX = Regex("\\.0*$")
    }
}
