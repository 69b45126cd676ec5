package com.jalrorex.ui.transaction.details

import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.util.Formatter
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment

class TransactionDetailsFragment :
    BaseTransactionDetailsDialogFragment(),
    MenuProvider {
    private val label: String
        get() = dialogCreatorLazy.value

    val binding by viewBinding(FragmentTransactionDetailsBinding::inflate)

    private var isRefund = false
    private var treeObserver: ViewTreeObserver? = null

    private val globalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            // The reseller colour is applied on every layout pass, but only while the signature
            // label is visible.
            if (binding.signatureLabel.isVisible) {
                binding.signatureLabel.setTextColor(
                    Color.parseColor(mGeneralApi.getResellerTheme(requireContext()).primaryDarkColorHex),
                )
            }
        }

    private val bindingLazy =
        lazy(LazyThreadSafetyMode.NONE) {
            // Resolved on first use from the current view; this throws if the view or the
            // surcharge message is missing.
            requireNotNull(view?.findViewById<TextView>(R.id.surcharge_message))
        }

    private val dialogCreatorLazy: Lazy<String> =
        lazy(LazyThreadSafetyMode.NONE) {
            TransactionDetailsFragment::class.java.simpleName
        }

    private fun collectRelatedTransactions(
        txn: ReceiptTransaction,
        relatedTransactions: MutableList<TransactionInfo>,
    ) {
        when (txn) {
            is ReceiptCashTransaction -> {
                txn.refundTransactions.forEach { refundTxn ->
                    refundTxn.receipt = currentReceipt
                    relatedTransactions.add(TransactionInfo(refundTxn))
                }
            }

            is ReceiptCreditCardTransaction -> {
                // create related transaction info object for each child refund transaction
                txn.refundTransactions.forEach { refundTxn ->
                    refundTxn.receipt = currentReceipt
                    val info = TransactionInfo(refundTxn)
                    // Refund records take the card network from the parent sale.
                    info.saleNetwork = txn.creditCardNetwork
                    relatedTransactions.add(info)
                }

                // create related transaction info object for the one child void transaction
                txn.voidTransaction?.let { voidTxn ->
                    voidTxn.receipt = currentReceipt
                    relatedTransactions.add(TransactionInfo(voidTxn))
                }

                // create related transaction info object for the preauth "sale" child transaction,
                // unless we are in test drive mode
                if (!mGeneralApi.isTestDrive) {
                    // Only pre-auth transactions that are not card sales are listed, and each one
                    // found replaces txn.preauthTransaction, so the last match is the one kept.
                    currentReceipt?.preAuthTransaction
                        ?.filter { !it.isCardSale }
                        ?.forEach { preAuthTxn ->
                            txn.preauthTransaction = preAuthTxn
                            relatedTransactions.add(TransactionInfo(preAuthTxn))
                        }
                }
            }

            is ReceiptPreAuthTransaction -> {
                // only a card sale pre-auth lists its child void and refund transactions
                if (txn.isCardSale) {
                    // Children of a card sale pre-auth are added without having their receipt
                    // reassigned, unlike the cash and credit card cases.
                    txn.voidTransaction?.let { voidTxn ->
                        relatedTransactions.add(TransactionInfo(voidTxn))
                    }

                    txn.refundTransactions.forEach { refundTxn ->
                        relatedTransactions.add(TransactionInfo(refundTxn))
                    }
                }
            }

            is ReceiptVoidTransaction, is ReceiptRefundTransaction -> {
                // the transaction is a child: list every sale transaction of its receipt
                txn.receipt.allSaleTransactions.forEach { parentTxn ->
                    parentTxn.receipt = currentReceipt
                    relatedTransactions.add(TransactionInfo(parentTxn))
                }
            }
        }
    }

    private fun setupRelatedTransactionsButton() {
        with(binding) {
            val relatedTransactions = mutableListOf<TransactionInfo>()

            // get a list of related transactions
            if (currentReceipt?.isSplitTender == true) {
                // A split tender receipt with a current transaction gets one summary record;
                // without one, each sale transaction of the receipt contributes its own related
                // transactions.
                val splitTenderTxn = receiptTransaction
                if (splitTenderTxn != null) {
                    addSplitTenderInfo(splitTenderTxn, relatedTransactions)
                } else {
                    currentReceipt?.allSaleTransactions?.forEach { saleTxn ->
                        collectRelatedTransactions(saleTxn, relatedTransactions)
                    }
                }
            } else {
                receiptTransaction?.let { collectRelatedTransactions(it, relatedTransactions) }
            }

            // The button is shown only when at least one related record was collected; an empty
            // list hides it.
            if (relatedTransactions.isNotEmpty()) {
                relatedTransactionsButton.visibility = View.VISIBLE
                relatedTransactionsButton.setOnClickListener {
                    appendMappedUserAction(UserActions.ACTION_VIEW_RELATED_TRANS)
                    // The list is passed as parcelables under "transactionListExtra"; this cast
                    // relies on mutableListOf returning an ArrayList.
                    Intent(activity, RelatedTransactionActivity::class.java)
                        .putParcelableArrayListExtra(
                            "transactionListExtra",
                            relatedTransactions as ArrayList<out Parcelable>,
                        ).also { startActivity(it) }
                }
            } else {
                relatedTransactionsButton.visibility = View.GONE
            }
        }
    }

    private fun addSplitTenderInfo(
        txn: ReceiptTransaction,
        relatedTransactions: MutableList<TransactionInfo>,
    ) {
        // summary record for the split tender sale
        val record = TransactionInfo()
        // A missing receipt total falls back to an empty Money rather than null.
        record.saleAmount = txn.receipt?.receiptTotal ?: Money()
        // The summary is marked incomplete only when the receipt still has a positive unpaid
        // amount; otherwise isComplete keeps the value TransactionInfo starts with.
        if (currentReceipt?.unpaidAmount?.isGreaterThanZero() == true) {
            record.isComplete = false
        }
        record.nabPk = txn.id
        record.receiptId = txn.receipt.id
        record.saleType = TransactionType.SPLIT_TENDER
        record.saleDate = txn.date

        val customer = txn.customer
        // A missing customer gives an empty name; a present one joins first and last name with a
        // single space.
        val customerName =
            if (customer == null) {
                ""
            } else {
                customer.firstName + " " + customer.lastName
            }
        record.customerName = customerName

        relatedTransactions.add(record)
    }

    private fun printRefundReceipt() {
        val printReceipt =
            Receipt().also {
                it.receiptDate = currentReceipt?.receiptDate
                it.latitude = currentReceipt?.latitude ?: 0.0
                it.longitude = currentReceipt?.longitude ?: 0.0
                it.receiptTotal = currentReceipt?.receiptTotal
                // The subtotal is filled with the receipt total, so the printed refund shows the
                // same value for both.
                it.subtotal = currentReceipt?.receiptTotal
                it.soldBy = currentReceipt?.soldBy
            }

        // placeholder sale transaction that parents the printed refund;
        // its id is the receipt id negated
        val ccSale =
            ReceiptCreditCardTransaction(
                (currentReceipt?.id ?: 0L) * -1,
                printReceipt,
                null,
            ).also {
                it.date = currentReceipt?.receiptDate
                currentReceipt?.creditCardTransactions?.let { transactions ->
                    if (transactions.isEmpty()) {
                        return@let
                    }

                    // Card details are copied from the first credit card transaction only; an
                    // empty list leaves network, auth code, last four and input type unset.
                    it.creditCardNetwork = currentReceipt?.creditCardTransactions?.get(0)?.creditCardNetwork
                    it.authCode = currentReceipt?.creditCardTransactions?.get(0)?.authCode
                    it.lastFour = currentReceipt?.creditCardTransactions?.get(0)?.lastFour
                    it.inputType = currentReceipt?.creditCardTransactions?.get(0)?.inputType
                }
            }

        // The refund, its placeholder sale parent and the print receipt are linked in both
        // directions before printing: the refund points to ccSale, ccSale lists the refund, and
        // the receipt holds ccSale.
        ReceiptRefundTransaction()
            .also {
                it.id = currentReceipt?.id
                it.date = currentReceipt?.receiptDate
                it.receipt = printReceipt
                it.type = TransactionType.CC_REFUND
                // Refund amount and subtotal both take the full receipt total, so the printed
                // refund covers the whole receipt.
                it.refundAmount = currentReceipt?.receiptTotal
                it.refundSubtotal = currentReceipt?.receiptTotal ?: null
                it.transactionResponse = TransactionResponse.ResponseCode.Approved
                it.creditCardParentTransaction = ccSale
            }.also { ccSale.addRefundTransaction(it) }.also { printReceipt.addTransaction(ccSale) }

        openPrintReceipt(printReceipt, currentReceipt?.id ?: 0L)
    }

    private fun bindSplitTenderDetails(receipt: Receipt) {
        with(binding) {
            transactionTimeStampTextView.text =
                Formatter.getFormattedTransactionDate(currentReceipt?.receiptDate)

            setViewsVisibility(
                listOf(
                    authorizationNumberTextView,
                    customerLookUpIcon,

                    tenderedAmountTextView,
                    changeAmountTextView,
                    signatureImageView,
                    signatureDivider,
                    customerDetailsLabel,
                    customerDetailsLayout,
                ),
                View.GONE,
            )
            splitTenderPaymentsContainer.visibility = View.VISIBLE

            if (currentReceipt?.hasTransactionNote() == true) {
                notesLayout.visibility = View.VISIBLE
                notesTextView.text = currentReceipt?.transactionNote
            }

            // register the global layout listener while the tree observer is alive
            if (treeObserver != null && treeObserver!!.isAlive) {
                treeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            }

            // An incomplete split sale gets a red banner and a button that resumes the split
            // tender flow.
            if (isIncompleteSplitPaymentSale(receipt)) {
                saleTypeBackgroundView.setBackgroundColor(Color.RED)
                saleTypeTextView.setText(R.string.incomplete_split_tender_sale)
                completeIncompleteSaleBtn.visibility = View.VISIBLE
                completeIncompleteSaleBtn.setOnClickListener {
                    startSplitTender()
                }
            } else {
                saleTypeTextView.setText(R.string.split_tender_sale)
            }

            // get related tips and display them on the "tip" row
            val totalTips =
                currentReceipt?.creditCardTransactions?.let { sumTips(it) }
            if (totalTips?.isGreaterThanZero() == true) {
                tipTextView.visibility = View.VISIBLE
                tipTextView.text = getString(R.string.total_tips, totalTips)
            } else {
                tipTextView.visibility = View.GONE
            }

            receiptTotalTextView.text =
                if (!mGeneralApi.isTestDrive) {
                    getString(
                        R.string.total_s,
                        Money.add(currentReceipt?.receiptTotal, totalTips),
                    )
                } else {
                    getString(R.string.total_s, currentReceipt?.receiptTotal)
                }

            splitTenderPaymentsList.visibility = View.VISIBLE
            populateSplitTenderRows()
        }
    }
}
