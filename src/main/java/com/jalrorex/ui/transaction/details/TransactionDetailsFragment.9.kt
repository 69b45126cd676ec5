package com.jalrorex.ui.transaction.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.model.RefundRequest
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.factory.ReceiptOptionsActivityFactory
import com.jalrorex.kds.enums.fromApiValue
import com.jalrorex.kds.model.toKitchenDisplayOrders
import com.jalrorex.kds.transactionstate.QsrTransactionState
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.transactionstate.resetTransactionState
import com.jalrorex.ui.helpers.KitchenDisplayUiHelper
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.defaultScope
import org.koin.java.KoinJavaComponent

class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {

    private var isRefund = false

    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private lateinit var bindingLazy: Lazy<FragmentTransactionDetailsBinding>

    private lateinit var dialogCreatorLazy: Lazy<DialogCreator>

    private lateinit var lastTransactionFlag: Lazy<TransactionServiceFactory>

    /**
     * Restocking runs on the IO dispatcher and finishes before the receipt options screen starts.
     * The new screen gets the voided receipt, the void transaction and the gift card refund id.
     */
    suspend fun handleVoidNavigation(voidTransaction: ReceiptVoidTransaction, refundResult: GiftCardRefundResult) {
        withContext(dispatchers.io) {
            RestockVoidedItemsAction(voidTransaction)
        }

        val intent = Intent(activity, ReceiptOptionsActivityFactory.getReceiptOptionsActivityByTheme())
        intent.putExtra("returnToTransactionList", true)
        intent.putExtra("receipt", voidTransaction.receipt)
        intent.putExtra("transaction", voidTransaction)
        intent.putExtra("transactionId", refundResult.id)
        startActivity(intent)
        // The last-transaction flow uses finishOrDismiss, which matters when this screen is shown
        // as a dialog. Otherwise the activity is finished.
        if (isLastTransaction) finishOrDismiss() else finish()
    }

    /**
     * A null unpaid amount counts as fully paid.
     */
    fun isIncompleteSplitPaymentSale(receipt: Receipt): Boolean =
        receipt.unpaidAmount?.isGreaterThanZero() ?: false

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful refund closes this screen. Any other result that carries data is read for
        // an email list, which is applied to the receipt's customer and transaction.
        if (requestCode == TransactionDetailsActivity.REFUND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finishOrDismiss()
        } else {
            data?.let {
                val emailList = it.extras?.getStringArrayList("emailList")
                receiptTransaction?.createCustomerAndSetEmailListToCustomerAndTnx(emailList)
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // While the signature is being shown, no action menu is inflated.
        if (!shouldShowSignature) {
            menuInflater.inflate(R.menu.transaction_detail_menu, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTransactionDetailsBinding.inflate(inflater, container, false)
        // If arguments are missing, the screen does not treat this as the last transaction.
        isLastTransaction = arguments?.getBoolean("arg_is_last_transaction") ?: false
        // The transaction service is chosen by whether the signature is shown, and it is set
        // before the window specs are applied.
        mTransactionService = transactionServiceFactory.getTransactionServiceCore(shouldShowSignature)
        setTabletWindowSpecs()
        return binding.root
    }

    /**
     * The customer is cleared before the base teardown runs.
     */
    override fun onDestroy() {
        customer = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        clearViewReferences()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(customerSelectedEvent: CustomerSelectedEvent) {
        val customer = customerSelectedEvent.customer
        // A null customer is logged and ignored, so the current customer stays unchanged.
        if (customer == null) {
            NABLog.e(TAG, "Ignoring customer selected event because customer is null")
        } else {
            applyCustomer(customer, customerSelectedEvent.selectedCustomerEmail)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val menuId = menuItem.itemId
        when (menuId) {
            R.id.action_enter_tip -> {
                openAddTipUI(receiptTransaction, binding86.totalTextView.text.toString(), this)
            }
            R.id.action_void_receipt -> {
                val receipt = currentReceipt
                if (receipt != null && receipt.isSplitTender) {
                    lifecycleScope.launch(dispatchers.main) {
                        // Suspends until the user taps Yes or No. Each button resumes the
                        // continuation once, so the rest of this block runs only after the prompt
                        // is answered.
                        val shouldCancelSplitPayment: Boolean = suspendCoroutine { continuation ->
                            DialogContent.AlertDialogContent(
                                message = stringRes(R.string.cancel_split_payment_prompt),
                                positiveButtonText = stringRes(R.string.yes),
                                negativeButtonText = stringRes(R.string.no),
                                positiveClickListener = { continuation.resume(true) },
                                negativeClickListener = { continuation.resume(false) }
                            ).display(requireContext(), dialogCreator)
                        }

                        // In test drive the prompt is still shown, but nothing is refunded or
                        // voided and the screen stays open.
                        if (generalApi.isTestDrive) {
                            return@launch
                        }

                        // Declining leaves the receipt untouched. Accepting marks the shared
                        // transaction state as VOID before any per-tender request is sent.
                        if (shouldCancelSplitPayment) {
                            refreshVoidState()
                            appendMappedUserAction(UserActions.ACTION_VOID)
                            val transactionState = KoinJavaComponent.get<TransactionState>(TransactionState::class.java)
                            transactionState.setTransactionMode(TransactionMode.VOID)

                            // Each tender of a split sale is reversed in its own way. Cash tenders
                            // are refunded for their remaining refundable amount, and card tenders
                            // are voided. The tenders are handled one after another, each waiting
                            // for its IO call before the next starts.
                            receipt.allSaleTransactions.forEach {
                                if (it.isCashSale) {
                                    val cashTxn = it as ReceiptCashTransaction
                                    val refundableAmount = cashTxn.refundableAmount
                                    // A cash tender that is already fully refunded, with a
                                    // refundable amount of zero, is skipped so no empty refund is
                                    // sent.
                                    if (refundableAmount.isGreaterThanZero()) {
                                        val refundRequest = RefundRequest.Builder()
                                            .transaction(cashTxn)
                                            .restockItem(true)
                                            .refundTotal(refundableAmount)
                                            .ignoreDuplicateTransaction(false)
                                            .build()
                                        withContext(dispatchers.io) {
                                            ProcessRefundAction(refundRequest)
                                        }
                                    }
                                } else if (it.isCreditCardSale) {
                                    val creditTxn = it as ReceiptCreditCardTransaction
                                    // A card tender that already carries a void transaction is
                                    // skipped so it is not voided twice.
                                    if (creditTxn.voidTransaction == null) {
                                        val voidRequest = VoidRequest.Builder()
                                            .transaction(creditTxn)
                                            .restockItem(true)
                                            .ignoreDuplicateTransaction(false)
                                            .build()
                                        withContext(dispatchers.io) {
                                            ProcessVoidAction(voidRequest)
                                        }
                                    }
                                } else {
                                    NABLog.e(TAG, "Not refunding a split payment transaction " +
                                            "because it's not credit or cash transaction")
                                }
                            }

                            // These steps run only after every tender has been processed. The list
                            // refresh and the close reflect the reversed receipt.
                            postListRefreshEvent()
                            dismissProgressDialog()
                            finishOrDismiss()
                        }
                    }
                } else {
                    // Single-tender receipts use the normal void dialog. The amount is parsed back
                    // from the displayed total text.
                    receiptTransaction?.let {
                        val voidAmount = Money(binding86.totalTextView.text.toString())
                        openVoidDialog(it, voidAmount, this, binding86.root, isLastTransaction)
                    }
                }
            }
            R.id.action_refund -> openRefundFragment()
            R.id.action_share_receipt -> openShareReceipt()
            // Refund receipts use their own print path. Sales print the current receipt with the
            // transaction id.
            R.id.action_print_receipt -> if (isRefund) {
                printRefundReceipt()
            } else {
                openPrintReceipt(currentReceipt, transactionId)
            }
            R.id.resend_order_to_kitchen -> {
                lifecycleScope.launch(dispatchers.io) {
                    val receipt = currentReceipt
                    // The KDS connection is only checked when no QSR printer is available
                    val isPrinterOrKdsAvailable = mPrinterApi.availableQsrPrinters.isNotEmpty() || checkKdsConnection()
                    when {
                        isPrinterOrKdsAvailable && receipt != null -> {
                            var ticketOrderId = receipt.ticketOrderId
                            // A receipt without a tab name or ticket id gets a fresh ticket id,
                            // and each line item gets its own KDS line id. Both are written onto
                            // the receipt, so a later resend reuses them.
                            if (!receipt.isTicketTabNameExists && ticketOrderId == null) {
                                ticketOrderId = UUID.randomUUID().toString()
                                receipt.ticketOrderId = ticketOrderId
                                receipt.receiptItems?.forEach { it.kitchenDisplayOrderLineItemId = UUID.randomUUID().toString() }
                            }
                            // This stays null only when the receipt has a tab name but no ticket
                            // order id. In that case nothing is sent to the kitchen display.
                            if (ticketOrderId != null) {
                                val qsrTransactionState: QsrTransactionState = this@TransactionDetailsFragment.defaultScope.get()
                                qsrTransactionState.orderName = receipt.orderName
                                qsrTransactionState.orderType = receipt.orderType.fromApiValue()
                                val kdsOrders = receipt.toKitchenDisplayOrders(ticketOrderId)
                                // The QSR order name and type are set just above this call, and
                                // the shared transaction state is reset before sending.
                                resetTransactionState()
                                KitchenDisplayUiHelper.sendOrderToKitchenDisplay(kdsOrders) {
                                    it.display(requireContext(), dialogCreator)
                                }
                            } else {
                                showMessage("No Ticket Order Id has been set for Ticket", true)
                            }
                            // This runs whether or not the kitchen display send happened above.
                            resendOrderToKitchen(currentReceipt)
                        }
                        else -> {
                            // The dialog needs the main thread because this coroutine was started
                            // on the IO dispatcher.
                            withContext(dispatchers.main) {
                                DialogContent.AlertDialogContent(
                                    message = stringRes(R.string.kitchen_display_not_logged_in),
                                    positiveButtonText = stringRes(R.string.continue_text),
                                    negativeButtonText = stringRes(R.string.back_button)
                                ).display(this@TransactionDetailsFragment.requireContext(), dialogCreator)
                            }
                        }
                    }
                }
            }
            else -> return false
        }
        // Every handled menu id reports that it was consumed. Only unknown ids fall through and
        // return false.
        return true
    }

    companion object {
        private val TAG: String? = TransactionDetailsFragment::class.simpleName
        private val trailingZerosRegex = Regex("\\.0*$")
    }
}
