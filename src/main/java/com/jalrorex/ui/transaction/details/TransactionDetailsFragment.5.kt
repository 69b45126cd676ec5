package com.jalrorex.ui.transaction.details

import android.view.ViewTreeObserver
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.Util
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.util.Formatter
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import java.math.BigDecimal
import kotlin.Lazy

// This excerpt shows one part of TransactionDetailsFragment: the toolbar menu state,
// receipt header binding, input type labels, toolbar navigation and customer transaction lookup.
// Members used here but declared elsewhere in the class:
//   private fun updateCustomerDetails(customer: Customer)
//   private fun bindTransactionDetails()
//   private fun populateReceiptItems()
//   private fun setupRelatedTransactionsButton()
//   private fun bindSplitTenderDetails(receipt: Receipt)
//   private val label: String?
//   val binding: FragmentTransactionDetailsBinding
//   private fun updateQsrMenu(menu: Menu)
//   private val isVoidAllowed: Boolean
//   private val achBatchOpen: Boolean?
//   fun postListRefreshEvent()
class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {

    private var treeObserver: ViewTreeObserver? = null
    private var isRefund = false
    private val connectivityVerifierLazy: Lazy<ConnectivityVerifier>
    private val transactionService: ITransactionService

    // Updates visibility and availability of the Void, Refund and Enter Tip menu items.
    private fun updateMenuVisibility() {
        val menu = binding.toolbar.menu
        // Nothing is updated until the menu has visible items, and nothing is updated without a
        // current receipt.
        if (menu != null && menu.hasVisibleItems()) {
            val parentTransaction = currentReceipt ?: return
            val isSplitTender = parentTransaction.isSplitTender

            when {
                // Split tender receipts never offer Void, Refund or Enter Tip from this screen,
                // apart from the later overrides.
                isSplitTender -> {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    val refundableItem = menu.findItem(R.id.action_refund)
                    refundableItem?.setVisible(false)
                    val addTipItem = menu.findItem(R.id.action_enter_tip)
                    addTipItem?.setVisible(false)
                }
                receiptTransaction is ReceiptCashTransaction -> {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    // Hide Enter Tip
                    val tipItem = menu.findItem(R.id.action_enter_tip)
                    tipItem?.setVisible(false)
                    val transaction = receiptTransaction as? ReceiptCashTransaction
                    val refundableAmount =
                        transaction?.refundableAmount?.toBigDecimal() ?: BigDecimal.ZERO
                    // For cash, Refund is hidden only when nothing is left to refund; a missing
                    // amount is treated as zero.
                    if (refundableAmount <= BigDecimal.ZERO) {
                        val refundItem = menu.findItem(R.id.action_refund)
                        refundItem?.setVisible(false)
                    }
                }
                receiptTransaction is ReceiptCreditCardTransaction -> {
                    val creditCardTransaction = receiptTransaction as ReceiptCreditCardTransaction

                    if (creditCardTransaction.isCompletedPreAuthSale || creditCardTransaction.isGiftCard) {
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }
                    // Tip already added & tipId is present then hide enter tip
                    if (creditCardTransaction.getTipAmount()
                            .isGreaterThanZero && creditCardTransaction.getTipId() != 0L
                    ) {
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }

                    // If already voided, partially refunded or not voidable then disable Void
                    val amountParsedByUser =
                        Money.add(creditCardTransaction.getAuthorizedAmount(), creditCardTransaction.getTipAmount())
                    // A void is only offered while nothing has been refunded. Refundable must
                    // equal authorized plus tip: 10.00 authorized and 2.00 tip gives 12.00, so the
                    // void stays enabled. After a 3.00 refund, refundable is 9.00 and the void is
                    // disabled.
                    if (creditCardTransaction.getVoidTransaction() != null || creditCardTransaction.getRefundableAmount() != amountParsedByUser || !creditCardTransaction.isVoidable()) {
                        val voidItem = menu.findItem(R.id.action_void_receipt)
                        voidItem?.setEnabled(false)
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }

                    // Refundable amount is less than or equal to 0 then disable
                    // (if Transaction void then Not enabled)
                    if (creditCardTransaction.getRefundableAmount().toBigDecimal() <= BigDecimal.ZERO ||
                        creditCardTransaction.getVoidTransaction() != null
                    ) {
                        val refundItem = menu.findItem(R.id.action_refund)
                        refundItem?.setEnabled(false)
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }

                    // Debit & Citi tip not available then hide tip option
                    if (creditCardTransaction.getIsDebit() || creditCardTransaction.getCreditCardNetwork() == CreditCardNetwork.CITI) {
                        // Hide Enter Tip
                        val tipItem = menu.findItem(R.id.action_enter_tip)
                        tipItem?.setVisible(false)
                    }
                }
                receiptTransaction is ReceiptPreAuthTransaction -> {
                    val preAuthTransaction = receiptTransaction as ReceiptPreAuthTransaction

                    if (preAuthTransaction.isCardSale) {
                        // A void requires the pre-auth to be voidable, not yet voided and never
                        // refunded.
                        val canVoid =
                            preAuthTransaction.isVoidable && preAuthTransaction.voidTransaction == null && preAuthTransaction.refundTransactions.isEmpty()

                        // Refund stays enabled until the refunded total reaches the requested
                        // amount. For example, 4.00 refunded out of 10.00 requested still allows a
                        // refund.
                        val canRefund =
                            preAuthTransaction.voidTransaction == null && preAuthTransaction.refundedTotal() != preAuthTransaction.requestedAmount

                        // A tip can be entered only if tips are enabled, there is no void and no
                        // refund has been made, and no tip is recorded yet. A full refund is also
                        // excluded. Later settings checks can still hide the item.
                        val canTip =
                            mSettingsApi.tipEnabled && preAuthTransaction.voidTransaction == null && preAuthTransaction.refundedTotal() != preAuthTransaction.requestedAmount && preAuthTransaction.refundTransactions.isEmpty() && preAuthTransaction.tipAmount.isEqualToZero

                        val voidItem = menu.findItem(R.id.action_void_receipt)
                        voidItem?.setEnabled(canVoid)

                        val refundableItem = menu.findItem(R.id.action_refund)
                        refundableItem?.setEnabled(canRefund)

                        val addTipItem = menu.findItem(R.id.action_enter_tip)
                        addTipItem?.setVisible(canTip)
                    }

                    else {
                        val voidItem = menu.findItem(R.id.action_void_receipt)
                        voidItem?.setTitle(R.string.cancel_preauth)
                        voidItem?.setVisible(true)

                        val refundableItem = menu.findItem(R.id.action_refund)
                        refundableItem?.setVisible(false)

                        val addTipItem = menu.findItem(R.id.action_enter_tip)
                        addTipItem?.setVisible(false)

                    }
                }
                else -> {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    // Void is hidden for every other type, and only a pre-auth sale brings it back
                    // as the cancel action.
                    if (receiptTransaction?.isPreauthSale() == true) {
                        voidItem?.setTitle(R.string.cancel_preauth)
                        voidItem?.setVisible(true)
                    }

                    // Hide Refund
                    val refundItem = menu.findItem(R.id.action_refund)
                    refundItem?.setVisible(false)
                    // Hide Enter Tip
                    val tipItem = menu.findItem(R.id.action_enter_tip)
                    tipItem?.setVisible(false)
                }
            }

            // The checks after the per-type branch override its choices, so their order matters.
            // An open ACH batch makes Void visible even where the branch hid it. The label,
            // cashier and tip-setting checks that follow can hide it again.
            if (achBatchOpen == true) {
                // Enable voids and hide the refund button
                val voidItem = menu.findItem(R.id.action_void_receipt)
                voidItem?.setVisible(true)
                val refundItem = menu.findItem(R.id.action_refund)
                refundItem?.setVisible(false)
            }

            // With a label, show Refund instead of Void unless the transaction is missing or both void and refund
            if (receiptTransaction?.isVoid == false || receiptTransaction?.isRefund == false) {
                if (label != null) {
                    val voidItem = menu.findItem(R.id.action_void_receipt)
                    voidItem?.setVisible(false)
                    val refundableItem = menu.findItem(R.id.action_refund)
                    refundableItem?.setVisible(true)
                }
            }

            // The cashier restrictions run after the ACH and label overrides, so they always have
            // the final say on Void and Refund.
            if (!mSettingsApi.cashierVoidEnabled && loginApi.isMerchantCashier) {
                // IF LOGGED IN USER IS CASHIER AND CASHIER VOID IS NOT ALLOWED, HIDE THE VOID OPTION
                val voidItem = menu.findItem(R.id.action_void_receipt)
                voidItem?.setVisible(false)
            }

            if (!mSettingsApi.cashierRefundEnabled && loginApi.isMerchantCashier) {
                // IF LOGGED IN USER IS CASHIER AND CASHIER REFUND IS NOT ALLOWED, HIDE THE REFUND OPTION
                val refundItem = menu.findItem(R.id.action_refund)
                refundItem?.setVisible(false)
            }

            // Enter Tip needs both tips and sign-and-tip-on-paper enabled.
            if (!mSettingsApi.tipEnabled || !mSettingsApi.signAndTipOnPaperEnabled) {
                val addTipItem = menu.findItem(R.id.action_enter_tip)
                addTipItem?.setVisible(false)
            }

            // Once the automatic batch close time has passed, tips can no longer be added.
            if (mSettingsApi.isAutoBatchCloseEnabled && Util.isPastCurrentTime(
                    mSettingsApi.getAutoOrDefaultBatchCloseDateTimeInEasternTime()
                )
            ) {
                val addTipItem = menu.findItem(R.id.action_enter_tip)
                addTipItem?.setVisible(false)
            }
            updateQsrMenu(menu)

            val printItem = menu.findItem(R.id.action_print_receipt)
            // Print is shown only when printer support is on and a printer is online at the time
            // of this update.
            printItem?.setVisible(mSettingsApi.isPrinterSupportEnabled && mPrinterApi.isAnyPrinterOnline)
        }
    }


    private val connectivityVerifier: ConnectivityVerifier
        get() = connectivityVerifierLazy.value

    private fun bindReceiptDetails(receipt: Receipt) {
        with(binding) {
            // On phones, a screen that is not the last transaction uses a back arrow. Tablets and
            // the last transaction use a close icon. The content description is "close" in both
            // cases.
            if (!deviceUtil.isTablet && !isLastTransaction) {
                toolbar.setNavigationIcon(R.drawable.back_darkblue)
            } else {
                toolbar.setNavigationIcon(R.drawable.close_darkblue)
            }
            toolbar.setNavigationContentDescription(R.string.close)
            toolbar.setNavigationOnClickListener {
                onToolbarNavigationClick()
            }

            completeIncompleteSaleBtn.isVisible = false

            val viewTreeObserver = mapImageView.viewTreeObserver
            // The map view's observer is kept so it can be used outside this method.
            treeObserver = viewTreeObserver
            val invoiceNumber = currentReceipt?.invoiceNumber
            if (invoiceNumber.isNullOrBlank()) invoiceNumberTextView.isVisible = false
            else invoiceNumberTextView.text =
                getString(R.string.invoice_num_s, currentReceipt?.invoiceNumber)

            val transactionSource = receiptTransaction?.transactionSource
            if (transactionSource.isNotNullAndNotEmpty()) {
                // The source "Store" is shown as an online order label, matched regardless of
                // case. Any other source is shown as it is.
                transactionSourceTextView.text = if (transactionSource.equals("Store", ignoreCase = true)) {
                    getString(R.string.transaction_source_online_order)
                } else {
                    transactionSource
                }
            } else transactionSourceTextView.isVisible = false

            subtotalTextView.text = getString(
                R.string.subtotal_s,
                currentReceipt?.getSubtotal(currentReceipt?.cdVersion != 4)
            )

            currentReceipt?.taxTotal?.let {
                taxTextView.text = getString(
                    R.string.tax_s,
                    it.toString()
                )
            }

            currentReceipt?.receiptTotal?.let {
                receiptTotalTextView.text = getString(
                    R.string.total_s,
                    it.toString()
                )
            }

            // Split tender details are bound only for a non-refund receipt that has no single
            // transaction attached. A refund without a transaction falls to the generic branch
            // below.
            if (!isRefund && receipt.isSplitTender && receiptTransaction == null) {
                //Split Tender Sale No Transaction Associated
                bindSplitTenderDetails(receipt)
            } else if (receiptTransaction != null) { //single transaction associated
                bindTransactionDetails()
            } else { //no transaction associated
                // With no transaction attached, the header is built from the receipt alone, using
                // its total and date.
                saleTypeTextView.setText(
                    if (isRefund) R.string.credit_refund else R.string.sale
                )
                currentReceipt?.receiptTotal?.let { totalTextView.text = it.toString() }
                transactionTimeStampTextView.text =
                    Formatter.getFormattedTransactionDate(currentReceipt?.receiptDate)
            }

            // The related transactions button is offered only when voids are allowed and this is
            // not a refund view.
            if (isVoidAllowed && !isRefund) {
                setupRelatedTransactionsButton()
            } else {
                relatedTransactionsButton.isVisible = false
            }


            populateReceiptItems()

            customer?.let { updateCustomerDetails(it) }
        }
    }

    /**
     * Input types not listed here produce an empty label.
     */
    private fun getInputTypeLabel(type: InputType): String {
        return when (type) {
            InputType.CONTACTLESS -> getString(R.string.contactless)
            InputType.CONTACTLESS_EMV -> getString(R.string.contactless_emv)
            InputType.KEYED -> getString(R.string.keyed)
            InputType.SWIPED -> getString(R.string.swiped)
            InputType.EMV -> getString(R.string.chip_read)
            else -> ""
        }
    }

    private fun onToolbarNavigationClick() {
        // The list refresh is posted before dismissing, so the screen below reloads with any
        // change made here.
        if (isListRefreshRequired) {
            postListRefreshEvent()
            finishOrDismiss()
        } else
            finishOrDismiss()
    }

    /**
     * Picks the transaction whose customer should be shown. A void prefers its parent when the
     * parent carries a customer. Otherwise the void itself is returned, but only if this fragment
     * has a customer.
     */
    private fun findCustomerTransaction(): ReceiptTransaction? {
        return when (val trx = receiptTransaction) {
            is ReceiptVoidTransaction -> {
                if (trx.parentTransaction?.customer != null) trx.parentTransaction else trx.takeIf { customer != null }
            }

            is ReceiptRefundTransaction -> {
                // When the screen is not in refund mode, only a parent refund is returned: the
                // cash parent first, then the credit card parent. If neither parent has a customer
                // the result is null, even if this fragment has one.
                if (!isRefund) {
                    if (trx.cashParentTransaction?.customer != null) {
                        trx.cashParentTransaction
                    } else if (trx.creditCardParentTransaction?.customer != null) {
                        trx.creditCardParentTransaction
                    } else {
                        null
                    }
                } else {
                    trx.takeIf { customer != null }
                }
            }

            else -> {
                trx.takeIf { customer != null }
            }
        }
    }
}
