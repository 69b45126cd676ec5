package com.jalrorex.ui.transaction.details

import android.app.Dialog
import android.graphics.Color
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.AchTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.model.Refundable
import com.jalrorex.api.transaction.factory.TransactionServiceFactory
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.payments.InputType
import com.jalrorex.kds.manager.KitchenDisplayManager
import com.jalrorex.paengine.databinding.SplitTenderPaymentDetailsRowTransactionDetailsBinding
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import com.jalrorex.util.toProperCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class TransactionDetailsFragment:
    BaseTransactionDetailsDialogFragment(),
    MenuProvider {

    companion object {

        private const val ARG_SHOW_PROCESSING_VIEW = "arg_show_processing_view"

        private val TAG = TransactionDetailsFragment::class.simpleName
    }

    private fun setupVoidDetails(receiptVoidTransaction: ReceiptVoidTransaction) {
        val parentTransaction = receiptVoidTransaction.parentTransaction
        // Without a parent transaction there is nothing to describe, so no related rows are made
        // visible and the void views stay as they were.
        if (parentTransaction == null) {
            NABLog.e(TAG,"Unable to setup void transaction details because " + "there is no parent transaction")
            return
        }

        requireBinding().run {
            setViewsVisibility(
                listOf(
                    relatedTransDivider, relatedLabelTextView,
                    relatedSubtotalTextView, relatedTaxTextView,
                    relatedTotalTextView, creditCardDetailTextView,
                    authorizationNumberTextView),
                View.VISIBLE
            )

            // Parents of any other type leave the card detail and authorization rows visible but
            // with their previous text.
            when (parentTransaction) {
                is ReceiptCreditCardTransaction -> {
                    creditCardDetailTextView.text = getString(
                        R.string.two_input_space, parentTransaction.getCreditCardNetwork().toString(), parentTransaction.getLastFour())
                    authorizationNumberTextView.text = getString(R.string.auth_num_s, parentTransaction.getAuthCode())
                }
                is ReceiptPreAuthTransaction -> {
                    creditCardDetailTextView.text = getString(
                        R.string.two_input_space, parentTransaction.getCreditCardNetwork().toString(), parentTransaction.getLastFour())
                    authorizationNumberTextView.text = getString(R.string.auth_num_s, parentTransaction.getAuthCode())
                }
                is AchTransaction -> {
                    creditCardDetailTextView.text = getString(
                        R.string.two_input_space, parentTransaction.getAchType().displayName.toProperCase(), parentTransaction.getLastFour())
                    authorizationNumberTextView.text = getString(R.string.auth_num_s, parentTransaction.getAuthCode())
                }
                else -> {}
            }

            val receiptVoid = receiptTransaction as? ReceiptVoidTransaction
            // A reversal takes priority over the ACH check, so an ACH parent on a reversal still
            // shows as declined by card.
            val saleType: Int = when {
                receiptVoid?.isReversal == true -> R.string.declined_by_card
                parentTransaction is AchTransaction -> R.string.ach_void
                else -> R.string.void_
            }

            saleTypeTextView.setText(saleType)
            relatedLabelTextView.setText(saleType)

            var amount = Money()
            var tip = Money()

            if (parentTransaction is ReceiptCreditCardTransaction) {
                amount = parentTransaction.authorizedAmount

                if (parentTransaction.tipAmount.isGreaterThanZero) {
                    amount = Money.add(amount, parentTransaction.tipAmount)
                    tip = parentTransaction.tipAmount
                    tipTextView.text = getString(R.string.total_tips, tip.toString())
                } else {
                    tipTextView.visibility = View.GONE
                }
            } else if (parentTransaction is AchTransaction) {
                amount = parentTransaction.authorizedAmount

                if (parentTransaction.tipAmount.isGreaterThanZero) {
                    amount = Money.add(amount, parentTransaction.tipAmount)
                    tip = parentTransaction.tipAmount
                    tipTextView.text = getString(R.string.total_tips, tip.toString())
                } else {
                    tipTextView.visibility = View.GONE
                }
            } else if (parentTransaction is ReceiptPreAuthTransaction) {
                // A pre-auth uses the requested amount rather than an authorized one, and its tip
                // is kept even when zero, unlike the card and ACH branches.
                amount = parentTransaction.requestedAmount
                tip = parentTransaction.tipAmount

                if (parentTransaction.tipAmount.isGreaterThanZero) {
                    amount = Money.add(amount, parentTransaction.tipAmount)
                    tipTextView.text = getString(R.string.total_tips, parentTransaction.tipAmount.toString())
                } else {
                    tipTextView.visibility = View.GONE
                }
            }

            val currentReceipt = currentReceipt

            if (currentReceipt?.isSplitTender == true) {
                val receipt = currentReceipt
                val creditCardTransactions = receipt?.creditCardTransactions
                // Split-tender tips are summed across every credit card transaction on the
                // receipt, so the shown tip and total cover all tenders rather than only this
                // void's parent.
                val totalSTTips = if (receipt != null && creditCardTransactions != null) getSplitTenderTips(creditCardTransactions) else null

                if (totalSTTips?.isGreaterThanZero == true) {
                    tipTextView.visibility = View.VISIBLE
                    tipTextView.text = getString(R.string.total_tips, totalSTTips)
                    // The receipt total shown here is the receipt total plus the summed
                    // split-tender tips; without tips the earlier receipt total text is left as it
                    // was.
                    receiptTotalTextView.text = getString(R.string.total_s, Money.add(currentReceipt?.receiptTotal, totalSTTips))

                } else {
                    tipTextView.visibility = View.GONE
                }

            } else {
                // For a single tender, the total adds the parent's tip to the receipt total; for
                // parents other than card, ACH or pre-auth the tip stays zero, so the receipt
                // total is shown as is.
                receiptTotalTextView.text = getString(R.string.total_s, Money.add(currentReceipt?.receiptTotal, tip))
            }

            totalTextView.text = amount.toString()

            val voidTransaction = receiptTransaction as? ReceiptVoidTransaction
            relatedSubtotalTextView.text = getString(
                R.string.subtotal_s,
                voidTransaction?.voidSubtotal ?: Money()
            )
            relatedTaxTextView.text = getString(
                R.string.tax_s,
                voidTransaction?.voidTaxAmount ?: Money()
            )

            if (voidTransaction?.voidTipAmount?.isGreaterThanZero == true) {
                relatedTipTextView.visibility = View.VISIBLE
                relatedTipTextView.text = getString(
                    R.string.total_tips,
                    voidTransaction.voidTipAmount ?: Money()
                )
            } else {
                relatedTipTextView.visibility = View.GONE
            }

            // The label follows the current receipt transaction: a reversal reads as a reversal
            // amount, anything else as a void amount, while the figure is always the parent's
            // amount including its tip.
            relatedTotalTextView.text = if (receiptTransaction is ReceiptVoidTransaction && (receiptTransaction as ReceiptVoidTransaction).isReversal) {
                getString(R.string.reversal_amount_s, amount)
            } else {
                getString(R.string.void_amount_s, amount)
            }
        }
    }

    private val dialogCreator: DialogCreator by inject()

    private val giftCardRepository: GiftCardRepository by inject()

    private fun bindSplitTenderRow(binding: SplitTenderPaymentDetailsRowTransactionDetailsBinding,
                                   totalPayment: Money,
                                   rowAmount: Money,
                                   voidTransaction: ReceiptVoidTransaction?,
                                   refundTransactions: List<ReceiptRefundTransaction>,
                                   isBarCodeSale: Boolean,
                                   inputType: InputType,
                                   isGiftCardSale: Boolean) {

        // A positive total payment is added on top of the row amount; zero or negative shows the
        // row amount alone.
        binding.paymentAmountTextViewST.text = if (totalPayment.isGreaterThanZero) {
            Money.add(rowAmount, totalPayment).toString()
        } else {
            rowAmount.toString()
        }

        // Order matters: void beats refund, refund beats barcode, and barcode beats tap to pay, so
        // a voided barcode sale reads as a void.
        if (null != voidTransaction) {
            binding.saleTypetextViewST.run {
                text = getString(R.string.void_)
                setTextColor(Color.RED)
            }

            binding.paymentAmountTextViewST.run {
                setTextColor(Color.RED)
            }

        } else if (refundTransactions.isNotEmpty()) {
            binding.saleTypetextViewST.run {
                text = getString(R.string.refund)
                setTextColor(Color.RED)
            }

            binding.paymentAmountTextViewST.run {
                setTextColor(Color.RED)
            }

        } else if (isBarCodeSale) {
            binding.saleTypetextViewST.text = getString(R.string.barcode_sale)

        } else if (inputType == InputType.APPLE_TAP_TO_PAY) {
            binding.saleTypetextViewST.text = getString(R.string.attp_sale)

        } else {
            val creditSaleString = if (isGiftCardSale) R.string.gift_card_sale else R.string.credit_sale
            binding.saleTypetextViewST.text = getString(creditSaleString)
        }
    }

    private fun updateQsrMenu(menu: Menu) {
        lifecycleScope.launch(dispatchers.io) {
            // QSR printers make the KDS check unnecessary
            val shouldEnable = (mSettingsApi.qsrMode && mPrinterApi.availableQsrPrinters.isNotEmpty()) ||
                    checkKdsConnection()
            // When neither source is available the menu is left untouched instead of being
            // disabled.
            if (!shouldEnable) return@launch

            // Menu items must be changed on the main thread, so the check runs on IO and only the
            // update hops back.
            withContext(dispatchers.main) {
                updateQsrMenuItems(menu)
            }
        }
    }

    private val kitchenDisplayManager: KitchenDisplayManager by inject()

    private fun requiresManagerApproval(amount: Money, transaction: ReceiptTransaction): Boolean {
        // Test drive mode never asks for manager approval, whatever the cashier login says.
        val isManagerApprovalRequired = if (mGeneralApi.isTestDrive()) false else loginApi.isMerchantCashier
        return if (isManagerApprovalRequired) {
            val cashierLimit = Money(mSettingsApi.getCashierVoidLimit())
            val refundable = transaction as? Refundable
            // A transaction that is not refundable always needs approval for a cashier; a
            // refundable one needs it only when the amount cannot be refunded within the cashier
            // void limit.
            refundable == null || !refundable.canRefundAmount(amount, cashierLimit)
        } else {
            false
        }
    }

    private val showProcessingView: Boolean by lazy {
        // A missing arguments bundle or missing key both mean the processing view is not shown.
        arguments?.getBoolean(ARG_SHOW_PROCESSING_VIEW) == true
    }

    private var activeDialog: Dialog? = null

    private val connectivityVerifierLazy: TransactionServiceFactory by inject()

    private fun showVoidDialog(
        transaction: ReceiptTransaction,
        amount: Money
    ) {
        // A detached fragment has no context, so the dialog is silently skipped.
        val context = context ?: return

        val editText = EditText(context)
        val dialogBuider = AlertDialog.Builder(context)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val lp2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels, not dp, so the spacing varies with screen density.
        lp2.setMargins(50, 60, 50, 50)

        with(editText) {
            id = R.id.editTextVoidNotes
            setHint(R.string.notes)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        }

        layout.addView(editText, lp2)
        dialogBuider.setView(layout)

        when {
            transaction.isPreauthSale -> dialogBuider.setTitle(R.string.are_you_sure_cancel)
            else -> dialogBuider.setTitle(R.string.are_you_sure_void)
        }

        // The dialog cannot be dismissed by back or outside taps; the user must answer yes or no.
        dialogBuider.setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ ->
                val notes = editText.text.toString().trim()
                processVoid(transaction, amount, notes)
            }
            .setNegativeButton(R.string.no, null)
        // Showing can throw if the window is no longer valid; the error is logged and no dialog is
        // kept.
        try {
            activeDialog = dialogBuider.show().also {
                // Keeps the keyboard hidden on open so the notes field does not cover the buttons
                // until tapped.
                it?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
        } catch (e: Exception) {
            NABLog.e(e)
        }
    }

}
