package com.jalrorex.ui.transaction.details

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.helpers.OfflineTransactionHelper
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.events.TransactionChangeEvent
import com.jalrorex.events.TransactionListRefreshEvent
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.ui.settings.security.PinActivity
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.ui.transaction.RefundFragment
import java.math.BigDecimal
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

private const val ARG_IS_LAST_TRANSACTION = "arg_is_last_transaction"

class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {

    private val binding by lazy { FragmentTransactionDetailsBinding.bind(requireView()) }
    private val giftCardRepository: GiftCardRepository by inject()

    private var mAchPurchaseReadyForVoid = false
    private var mAchReceiptReadyForVoid = false
    private var activeDialog: Dialog? = null

    // Customer picker used when an e-mail receipt is requested but the receipt has no customer e-mail
    private val customerPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                printViaEmailOnly()
            }
        }

    /**
     * The current receipt is saved so it can be restored after the fragment is recreated. Nothing
     * is saved while no receipt is loaded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        currentReceipt?.let { receipt ->
            putSerializableExtra(outState, EXTRA_RECEIPT, receipt)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Unregisters from the event bus only for split tender receipts, so other receipts stay
     * registered while paused. Open dialogs are closed so they do not outlive the screen.
     */
    override fun onPause() {
        super.onPause()
        if (currentReceipt?.isSplitTender == true) {
            eventBusWrapper.unregister(this)
        }
        activeDialog?.dismiss()
        activeDialog = null
        dismissProgressDialog()
    }

    override fun onPrepareMenu(menu: Menu) {
        updateMenuVisibility()
    }

    override fun onResume() {
        super.onResume()
        // While the PIN screen is showing, the receipt is not loaded and the event bus is not
        // registered.
        if (PinActivity.isLocked()) {
            NABLog.d(TAG, "onResume(): Returning early, pin screen is showing...")
            return
        }

        // -1 means no receipt id was supplied, so nothing is loaded.
        if (receiptId != -1L) {
            loadReceipt()
        }

        // register() throws if this fragment is already registered, for example when a non split
        // tender receipt resumes without having unregistered in onPause. That error is swallowed
        // here.
        runCatching {
            eventBusWrapper.register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mReaderFactory = UniversalReaderFactory.getInstance()

        binding.toolbar.apply {
            if (isLastTransaction) {
                setTitle(R.string.most_recent_transaction)
            } else {
                setTitle(R.string.trans_detail)
            }
            isVisible = true
            // The provider is active only while the view is RESUMED. On phones it is also added to
            // the activity, so the menu can appear in both places.
            addMenuProvider(this@TransactionDetailsFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }

        if (!deviceUtil.isTablet()) {
            requireActivity()?.addMenuProvider(this@TransactionDetailsFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
    }

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.transactions_details_menu, menu)

        menu.findItem(R.id.action_void).apply {
            earmarkInternalSubscriptionDeleteMenuItem(this)
            title = getForceVoidTitle()
        }

        menu.findItem(R.id.action_print_default).apply {
            earmarkInternalUserInfoMenuItem(this)
        }
        menu.findItem(R.id.action_view_signature).apply {
            earmarkInternalUserInfoMenuItem(this)
        }

        updateMenuVisibility()
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        NABLog.i("DevTest::TransactionDetailsFragment", "onMenuItemSelected: item: $item")
        return when (item.itemId) {
            R.id.action_edit_tip -> {
                appendMappedUserAction(UserActions.ACTION_SELECT_EDIT_TIP)
                showEditTipView(currentReceipt!!)
                true
            }

            R.id.action_captured_data_viewer -> {
                appendMappedUserAction(UserActions.ACTION_SELECT_CAPTURED_DATA_VIEWER)
                CapturedDataViewerFragment.showCapturedDataViewer(
                    requireActivity(),
                    meta,
                    currentReceipt!!
                )
                true
            }

            R.id.action_refund -> {
                appendMappedUserAction(UserActions.ACTION_SELECT_REFUND)
                // last() throws if the receipt has transactions but the list is empty. A null
                // receipt passes a null transaction on to openRefundScreen.
                this.currentReceipt?.transactions.let { transactionList ->
                    val lastTransaction = transactionList?.last()
                    openRefundScreen(lastTransaction)
                }
                true
            }

            R.id.action_print -> {
                appendMappedUserAction(UserActions.ACTION_SELECT_PRINT)
                when (meta.printingOption) {
                    PrintingOption.EMAIL -> {
                        // A null receipt throws a NullPointerException here.
                        if (!currentReceipt?.hasCustomerEmail()!!) {
                            // No customer e-mail on the receipt: let the user pick a customer first
                            customerPickerLauncher.launch(
                                Intent(
                                    requireActivity(),
                                    DispatcherActivity::class.java
                                ).apply {
                                    putExtra(
                                        DispatcherActivity.ARG_CLASS_NAME,
                                        CustomerPickerFragment::class.java.name
                                    )
                                    putExtra(
                                        DispatcherActivity.ARG_TOOLBAR_HEADER_NAME,
                                        getString(R.string.header_txreceipt)
                                    )
                                })
                        } else {
                            // Warn when the device is in airplane mode
                            if (deviceUtil.isAirplaneModeOn()) {
                                showAlertDialog(R.string.generic_err_no_connectivity)
                            } else {
                                printViaEmailOnly()
                            }
                        }
                    }

                    PrintingOption.THERMAL -> {
                        // A voided receipt holding only a sale, or any refund, opens its own
                        // receipt dialog instead of printing directly.
                        if (currentReceipt!!.displayReceipt.getVoid() && currentReceipt!!.containsOnlySale()) {
                            showVoidReceiptDialog()
                        } else if (currentReceipt!!.displayReceipt.refund || containsRefundVoid()) {
                            showRefundReceiptDialog()
                        } else {
                            requestThermalPrinting()
                        }
                    }

                    PrintingOption.PRINT_AND_EMAIL -> {
                        requestPrintAndEmailReceipt()
                    }
                }
                true
            }

            R.id.action_void -> {
                NABLog.i("DevTest", "VOID Action Selected")
                appendMappedUserAction(UserActions.ACTION_SELECT_VOID)
                currentReceipt!!.displayReceipt.totalAmountPlusTip.let {
                    openVoidDialog(
                        currentReceipt!!.transactions.last(),
                        it,
                        this,
                        requireView(),
                        true
                    )
                }
                true
            }

            R.id.action_view_signature -> {
                requestViewSignature()
                true
            }

            R.id.action_print_default -> {
                LogPrint(requireActivity()).receipt(currentReceipt!!.id)
                true
            }

            else -> false
        }
    }

    /**
     * Builds the void menu title from the receipt total with any all-zero fraction dropped, e.g. a
     * total formatted as "25.00" gives the title text followed by ": $25". Whatever currency
     * symbol the formatted amount holds is kept, since only the trailing zero fraction is removed.
     */
    fun getForceVoidTitle(): String? {
        val s = getString(R.string.menu_item_title_force_void)
        val replace = PERCENT_REGEX.replace(
            getTotalAmount().format(),
            ""
        )
        return s + ": $" + replace
    }

    /**
     * Does nothing until a receipt is loaded. The offline block at the end runs last on purpose,
     * so it overrides every visibility choice made above it.
     */
    private fun updateMenuVisibility() {
        currentReceipt?.let { mReceipt ->
            var hasPartialVoid = false
            var hasEdit = false
            var hasRefund = false

            // Split payments on a phone only decide print visibility. The refund, void and edit
            // flags stay false, and the refund item keeps whatever visibility it already had.
            if (mReceipt.isSplitPayment) {
                if (!deviceUtil.isTablet()) {
                    toolbarMenu.findItem(R.id.action_print)
                        .setVisible(!mReceipt.isSalePartiallyRefunded() && !mReceipt.isVoid)
                } else {
                    val enable = mReceipt.isSalePartiallyRefunded()
                    enableRefundMenu(false)
                    val splitPaymentHasBeenCancelled: Boolean = splitPaymentHasBeenCancelled(
                        mReceipt
                    )
                    hasPartialVoid = splitPaymentHasBeenCancelled
                    hasEdit = false
                    hasRefund = enable
                }
            } else {
                hasPartialVoid = mReceipt.hasPartialVoid()
                hasEdit = mReceipt.isAmountChangeable
                hasRefund =
                    (hasPartialVoid || mReceipt.displayReceipt.tipAmount.toBigDecimal()
                        .compareTo(BigDecimal.ZERO) > 0)

                // A pending ACH void, or a receipt still pending at the API, hides printing and
                // refunds.
                val receiptStatusIsNotPending =
                    !mAchPurchaseReadyForVoid
                            && !mAchReceiptReadyForVoid
                            && mReceipt.receiptStatus !== ReceiptStatus.ApiPending

                if (receiptStatusIsNotPending && mReceipt.isVoid) {
                    toolbarMenu.findItem(R.id.action_print)
                        .setVisible(meta.isThermalPrinterSelected)
                } else if (!mReceipt.isVoid) {
                    val storedTransaction =
                        appEngine.getStoredTransaction(mReceipt.getAllSaleTransactions().first())
                    toolbarMenu.findItem(R.id.action_print).setVisible(
                        receiptStatusIsNotPending && getLatestPrintRefund(
                            mReceipt,
                            storedTransaction
                        ) == null
                    )

                    val lastTransaction =
                        if (mReceipt.getTransactions().isEmpty()) null else mReceipt.getTransactions()
                            .last()
                    toolbarMenu.findItem(R.id.action_refund)
                        .setVisible(
                            (receiptStatusIsNotPending &&
                                    (!mAchPurchaseReadyForVoid && !mAchReceiptReadyForVoid) &&
                                    hasRefund) &&
                                    getRemainingRefundable(mReceipt) &&
                                    lastTransaction?.getType() !== TransactionType.ACH_CREDIT
                        )
                }
            }

            toolbarMenu.findItem(R.id.action_print_default)
                .setVisible(meta.isThermalPrinterSelected)

            toolbarMenu.findItem(R.id.action_captured_data_viewer).apply {
                setVisible(getSubscription().shouldAllowBasicDataInterface())
                isEnabled = mReceipt.containsEmvData()
            }
            toolbarMenu.findItem(R.id.action_view_signature).apply {
                setVisible(getSubscription().shouldAllowBasicDataInterface())
                isEnabled = mReceipt.containsSignature()
            }

            toolbarMenu.findItem(R.id.action_edit_tip)
                .setVisible(
                    (hasEdit && isEditTipAllowed && meta.isTipsSetting) &&
                            !mAchPurchaseReadyForVoid &&
                            !mAchReceiptReadyForVoid
                )

            toolbarMenu.findItem(R.id.action_void).apply {
                if (mAchReceiptReadyForVoid
                    || mAchPurchaseReadyForVoid
                    || appEngine.isAchReceiptPendingForVoid(currentReceipt!!.id)
                ) {
                    title = getString(R.string.ach_void_transaction)
                    setVisible(true)
                } else {
                    setVisible(meta.isVoidSetting && mReceipt.isVoidable)
                }
                // This runs after the branch above, so the ACH void title set there is always
                // replaced by the force void title.
                title = getForceVoidTitle()
            }

            // Hide the sending receipt via email
            if (need2hideEmailSending()) {
                toolbarMenu.findItem(R.id.action_resend_receipt_email)
                    .setVisible(false)
            }

            if (mIsOfflineTransaction) {
                toolbarMenu.findItem(R.id.action_print).setVisible(mIsShowProcessingView)
                toolbarMenu.findItem(R.id.action_captured_data_viewer).setVisible(false)
                toolbarMenu.findItem(R.id.action_view_signature).setVisible(false)
                toolbarMenu.findItem(R.id.action_edit_tip).setVisible(false)
                toolbarMenu.findItem(R.id.action_void).setVisible(false)
                toolbarMenu.findItem(R.id.action_refund).setVisible(false)
            }
        }
    }


    /**
     * Order matters here. The cashier limit check comes first so that no void, gift card or not,
     * can open without approval. Gift card voids then stop here and never reach the activity.
     */
    override fun openVoidDialog(
        transaction: ReceiptTransaction,
        voidAmount: Money,
        targetFragment: BaseDialogFragment,
        view: View,
        isRemotePOSRequest: Boolean
    ) {
        appendMappedUserAction(UserActions.ACTION_SELECT_VOID)

        // the cashier's void limit is exceeded
        if (requiresManagerApproval(voidAmount, transaction)) {
            showAlertDialog(R.string.cashier_void_limit_exceed)
            return
        }

        // gift card voids are handled by this fragment
        if (transaction is ReceiptCCSaleAndPreAuthTransactionBase) {
            if (transaction.isGiftCard) {
                showVoidDialog(transaction, voidAmount)
                return
            }
        }

        // give BaseTransactionsActivity a chance to intercept the void, if applicable
        if (activity is BaseTransactionsActivity) {
            (activity as BaseTransactionsActivity?)!!.showVoidDialog(
                transaction, voidAmount,
                targetFragment, view, isRemotePOSRequest
            )
        }
    }

    fun postListRefreshEvent() {
        EventBus.getDefault().post(TransactionListRefreshEvent)
    }

    /**
     * The refund call runs inside the view lifecycle scope, so it is cancelled if the view is
     * destroyed before it completes. A failed refund is logged and turned into a null result
     * instead of being thrown, so the void record is still built and passed on.
     */
    fun processVoid(transaction: ReceiptTransaction, voidAmount: Money, comment: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            showProcessingDialog(R.string.processing)
            val refundParams = GiftCardRepository.GiftCardRefundParams(
                transaction.id.toLong(),
                voidAmount.toBigDecimal(),
                comment,
                null,
                GiftCardRefundResult.RefundType.VOID,
            )
            val refundResult = try {
                giftCardRepository.processRefund(refundParams).getOrThrow()
            } catch (e: Exception) {
                NABLog.e(e)
                null
            }

            // The progress dialog is closed before the result is handled, whether the refund
            // succeeded or failed.
            closeProgressDialog()

            val voidTransaction: ReceiptVoidTransaction = ReceiptVoidTransaction().apply {
                // -1 marks a void with no id from the server, because the refund failed or
                // returned nothing.
                id = refundResult?.id ?: -1L
                setVoidSubtotal(voidAmount)
                setComment(comment)
                customer = transaction.customer
                emailList = transaction.emailList
                parentTransaction = transaction as? ReceiptCreditCardTransaction
                receipt = transaction.receipt
                transactionResponse = refundResult?.responseCode?.toTransactionResponseCode()
            }

            (transaction as? ReceiptCreditCardTransaction)?.voidTransaction = voidTransaction

            handleGiftCardVoidResponse(refundResult, voidTransaction, voidAmount, comment)
        }
    }

    /**
     * A split payment counts as cancelled only when every sale leg is undone: cash legs with
     * nothing left to refund, card legs that carry a void. An empty sale list returns true. Legs
     * of any other type are logged and skipped, so they never stop the receipt from counting as
     * cancelled.
     */
    fun splitPaymentHasBeenCancelled(receipt: Receipt): Boolean {
        var isCanceled = true
        for (aTransaction in receipt.allSaleTransactions) {
            when (aTransaction.type) {
                TransactionType.CASH -> {
                    val cashTransaction = aTransaction as ReceiptCashTransaction
                    if (cashTransaction.refundableAmount.isEqualToZero) {
                        continue
                    }
                }

                TransactionType.CC_SALE -> {
                    val creditCardSaleTransaction = aTransaction as ReceiptCreditCardTransaction
                    if (creditCardSaleTransaction.voidTransaction != null) {
                        continue
                    }
                }

                else -> {
                    NABLog.e(
                        TAG,
                        "splitPaymentHasBeenCancelled() -- Unsupported transaction type for split payment type=" + aTransaction.type + "}"
                    )
                    continue
                }
            }
            // Reached only by a cash leg that still has a refundable amount or a card leg with no
            // void, so a single such leg makes the whole receipt count as not cancelled.
            isCanceled = false
        }
        return isCanceled
    }

    /**
     * Runs on the main thread because it reads fragment state and dismisses fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(transactionChangeEvent: TransactionChangeEvent) {
        val mainActivity = activity
        mainActivity?.let {
            if (deviceUtil.isTablet()) {
                // Dismiss open refund fragments when there is no receipt or it is split tender
                if (currentReceipt == null || currentReceipt!!.isSplitTender) {
                    val refundFragments =
                        mainActivity.supportFragmentManager.fragments.filterIsInstance<RefundFragment>()
                    for (refundFragment in refundFragments) {
                        refundFragment.dismissAllowingStateLoss()
                    }
                }
            }
            // Remember whether the transaction list needs a refresh
            isListRefreshRequired = transactionChangeEvent.isChanged
        }
    }

    companion object {
        private val TAG = TransactionDetailsFragment::class.simpleName

        @JvmStatic
        fun newInstance(
            receiptId: Long,
            transactionId: Long,
            isLastTransaction: Boolean,
            showRelatedTxnButton: Boolean,
        ) = TransactionDetailsFragment().apply {
            arguments = bundleOf(
                "arg_receipt_id" to receiptId,
                "arg_transaction_id" to transactionId,
                ARG_IS_LAST_TRANSACTION to isLastTransaction,
                "arg_show_related_transactions" to showRelatedTxnButton,
            )
        }

        @JvmStatic
        fun newInstance(
            receiptId: Long,
            transactionId: Long,
            isLastTransaction: Boolean,
            showRelatedTxnButton: Boolean,
            transactionService: ITransactionServiceCore,
            isShowProcessingView: Boolean,
            isAchBatchFound: Boolean?,
            settledDate: String?,
        ) = TransactionDetailsFragment().apply {
            arguments = bundleOf(
                "arg_receipt_id" to receiptId,
                "arg_transaction_id" to transactionId,
                ARG_IS_LAST_TRANSACTION to isLastTransaction,
                "arg_show_related_transactions" to showRelatedTxnButton,
            ).apply {
                // The offline flags are stored only when the service is an
                // OfflineTransactionHelper. Otherwise isShowProcessingView is dropped.
                if (transactionService is OfflineTransactionHelper) {
                    putBoolean("arg_is_offline_transaction", true)
                    putBoolean("arg_show_processing_view", isShowProcessingView)
                }
                // The ACH keys are written only when a value is given, so a missing key can be
                // told apart from false.
                isAchBatchFound?.let {
                    putBoolean("arg_ach_is_batch_open", it)
                }
                settledDate?.let {
                    putString("arg_ach_settled_date", it)
                }
            }
        }

        /**
         * Strips a trailing "." followed only by zeros, so "12.00" becomes "12" and "12." becomes
         * "12", while "12.50" is left as is because the match must run to the end of the string.
         */
        val PERCENT_REGEX: Regex = "\\.0*$".toRegex()
    }
}
