package com.jalrorex.ui.transaction.details

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.cardreader.ProgressStatusDialog
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.dialog.promptProceedWithDuplicateTransaction
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.transaction.BaseTransactionDetailsDialogFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransactionDetailsFragment : BaseTransactionDetailsDialogFragment(), MenuProvider {

    companion object {
        private const val timeoutSeconds = "30"

        private val TAG = TransactionDetailsFragment::class.simpleName
        private val trailingZerosRegex = """\.0*$""".toRegex()

        @JvmStatic
        fun newInstance(refNumber: Long, nabPk: Long, openTickets: Boolean, hideClosedTabToolbar: Boolean): TransactionDetailsFragment {
            return BaseTransactionDetailsDialogFragment.newInstance(refNumber, nabPk, openTickets, hideClosedTabToolbar, TransactionDetailsFragment())
        }
    }

    private var progressDialog: ProgressStatusDialog? = null
    /**
     * When there are no arguments this falls back to -1.
     */
    private val transactionId: Long by lazy { arguments?.getLong("arg_transaction_id") ?: -1L }
    /**
     * This is null when there are no arguments, so callers must treat unknown as a third state.
     */
    private val achIsBatchOpen: Boolean? by lazy { arguments?.getBoolean("arg_ach_is_batch_open") }
    private val isOfflineTransaction: Boolean by lazy { arguments?.getBoolean("arg_is_offline_transaction") == true }
    /**
     * This defaults to true, both when arguments are missing and when the key is absent.
     */
    private val shouldShowProcessView: Boolean by lazy { arguments?.getBoolean("arg_show_related_transactions") != false }
    private val binding by lazy { FragmentTransactionDetailsBinding.inflate(layoutInflater) }
    /**
     * The launcher is registered at construction, because results can only be registered before
     * the fragment is created.
     */
    private val customerPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            // An OK result with no data is logged as a failure with its result code.
            if (data != null) {
                val customer = data.getParcelableExtra<Customer>("customer")
                if (customer == null) {
                    NABLog.e(TAG, "Expecting non-null customer!")
                    return@registerForActivityResult
                }
                applyCustomer(customer)
                return@registerForActivityResult
            }
            NABLog.e(TAG, "Select customer failed with result: " + result.resultCode)
        }
    }

    // region Private Functions
    private suspend fun handleGiftCardVoidResponse(response: GiftCardRefundResult?, transaction: ReceiptVoidTransaction, amount: Money, stan: String) {
        // A null response maps to no response code and falls through to the else branch, which
        // shows a try-again error instead of the general one.
        when (response?.responseCode?.toTransactionResponseCode()) {
            TransactionResponse.ResponseCode.APPROVE -> {
                // Display success message and behave normally.
                if (readerHelper.isSecondScreenAvailable()) {
                    showSecondScreenApprovedView(
                        getString(R.string.void_complete),
                        amount.toDollarString().orEmpty(),
                        getString(R.string.gift_card_available_balance_format, Money(response!!.availableBalance).toDollarString()),
                        1
                    )
                }

                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(OverlayDialogType.VOIDED)
                        .subtitle(getString(R.string.gift_card_available_balance_format, Money(response!!.availableBalance).toDollarString()))
                        .action1TextRes(com.jalrorex.panywhere.presentation.R.string.continue_caps)
                        .build(resources),
                    object : SimpleOverlayDialogActionListener() {
                        override fun onAction1Clicked() {
                            overlayDialogManager.dismissOverlayDialog()
                            lifecycleScope.launch(dispatchers.main) {
                                GiftCardVoidNavigationAction(transaction, response)
                            }
                        }
                    }
                )
            }
            TransactionResponse.ResponseCode.DECLINE -> {
                // Figure out exactly which type of decline and display appropriate message.
                val errorDialog = when (response!!.statusCode) {
                    // A decline whose status code equals timeoutSeconds ("30") is shown as void or
                    // refund not supported rather than as a plain decline.
                    timeoutSeconds -> BaseProcessTaskPromptsFragment.DialogId.VOID_OR_REFOUND_NOT_SUPPORTED
                    else -> BaseProcessTaskPromptsFragment.DialogId.DECLINED
                }
                BaseProcessTaskPromptsFragment.newInstance(errorDialog, response.statusMessage)
                    .show(parentFragmentManager, "declined")
            }
            // On a duplicate, the user may resend the same void with the same amount and stan,
            // which comes back through this handler; declining shows a declined alert.
            TransactionResponse.ResponseCode.DUPLICATE -> promptProceedWithDuplicateTransaction(requireContext(), dialogCreator) { proceedWithTransaction ->
                if (proceedWithTransaction) {
                    processVoid(transaction, amount, stan)
                } else {
                    showAlertDialog(R.string.declined)
                }
            }
            TransactionResponse.ResponseCode.REFER -> BaseProcessTaskPromptsFragment.newInstance(BaseProcessTaskPromptsFragment.DialogId.REFERRAL, response!!.statusMessage)
                .show(parentFragmentManager, "refError")
            TransactionResponse.ResponseCode.PICK_UP -> BaseProcessTaskPromptsFragment.newInstance(BaseProcessTaskPromptsFragment.DialogId.PICK_UP_CARD, response!!.statusMessage)
                .show(parentFragmentManager, "pkpError")
            else -> {
                // Any overlay left open by an earlier step is dismissed before the error alert is
                // shown.
                overlayDialogManager.dismissOverlayDialog()
                if (response == null) showAlertDialog(R.string.error, R.string.error_try_again, { d, _ -> d.dismiss() }) else showAlertDialog(R.string.error, R.string.general_error)
            }
        }
    }

    private fun showProgressDialog(@StringRes statusTextRes: Int = R.string.loading) {
        // Nothing is shown before STARTED, because showing a dialog fragment after state is saved
        // is not allowed.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val dialog = progressDialog
            // An existing dialog is dismissed before it is shown again, so repeated calls reuse
            // one instance tagged "Progress" instead of stacking dialogs.
            if (dialog != null) {
                if (!dialog.isAdded) {
                    if (dialog.dialog?.isShowing == true) {
                        dialog.dismiss()
                    }
                } else {
                    dialog.dismiss()
                }
            } else {
                progressDialog = ProgressStatusDialog()
            }
            progressDialog?.setStatusText(getString(statusTextRes))
            progressDialog?.show(parentFragmentManager, "Progress")
        }
    }

    fun handleOneSplitPaymentTransactionCancellationResponse(response: TransactionResponse?) {
        if (response == null) {
            NABLog.e(TAG, "handleOneSplitPaymentTransactionCancellationResponse(): Response is null")
            return
        }
        if (!response.isApproved) {
            NABLog.e(TAG, "Split payment transaction cancellation was not approved. id=" + response.transactionId)
            return
        }
        // A success is logged at error level, so it appears in the same filtered log as the
        // failures.
        NABLog.e(TAG, "Split Payment Transaction " + response.transactionId + " Cancelled!")
    }

    fun dismissProgressDialog() {
        // Before RESUMED this returns early and keeps the reference, so the dialog can still be
        // dismissed or reused on a later call.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        if (progressDialog?.isVisible == true) {
            progressDialog?.dismiss()
        }
        // The reference is cleared so the next showProgressDialog builds a fresh dialog.
        progressDialog = null
    }

    /**
     * Tips are added into one accumulator starting from zero Money; an empty list gives zero.
     */
    private fun sumTips(transactions: List<ReceiptCreditCardTransaction>): Money = transactions.map {
        it.tipAmount
    }.fold(Money(), { acc, tip ->
        acc.add(tip)
        acc
    })

    private fun updateCustomerView() {
        currentReceipt?.let {
            // Split-tender receipts are skipped, and no progress dialog is shown for them.
            if (!it.isSplitTender) {
                showProgressDialog(R.string.processing)
                // The update and list refresh run on the io dispatcher; the progress dialog
                // dismissal comes last so it stays up until both finish.
                lifecycleScope.launch(dispatchers.io) {
                    findCustomerTransaction()?.let { transaction ->
                        transactionService.updateTransaction(transaction)
                    }
                    postListRefreshEvent()
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Without QSR mode the kitchen display is never queried and this reports not connected.
     */
    private suspend fun checkKdsConnection(): Boolean =
        if (mSettingsApi.qsrMode) kitchenDisplayManager.isKdsConnected() else false

    private fun setViewsVisibility(views: Iterable<View>, visibility : Int) {
        views.forEach { it.visibility = visibility }
    }


    private fun loadSignature(merchantPk: Long) {
        val merchant = loginApi.currentMerchant ?: return
        val b = binding

        val activity = getActivity() ?: return

        // On a tablet, or when the activity is destroyed, the signature is loaded only while this
        // fragment's dialog is showing.
        if ((deviceUtil.isTablet() || activity.isDestroyed) && dialog?.isShowing != true) {
            return
        }

        b.signatureImageView.visibility = View.VISIBLE
        b.signatureDivider.visibility = View.VISIBLE
        lifecycleScope.launch(dispatchers.io) {
            // Test drive mode makes no network call and hands off to LoadSignatureAction on the
            // main dispatcher.
            if (mGeneralApi.isTestDrive()) {
                withContext(dispatchers.main) { LoadSignatureAction() }
            } else {
                NABLog.d(TAG, "Making call to get signature image information")
                val bytes = currentServerScope.imageRepo().getSignature(merchant.nabPk, merchantPk)
                if (bytes.isSuccess) {
                    NABLog.d(TAG, "The call to get signature image was a success")
                    val images = bytes.getOrNull()
                    // Only the first image is used; a successful call with no images leaves the
                    // signature views visible but empty.
                    if (!images.isNullOrEmpty()) {
                        NABLog.d(TAG, "  we also have a converted image")
                        val bitmap = images[0].imageAsBitmap()
                        // The bitmap is decoded on the io dispatcher and only handed to the main
                        // dispatcher for display.
                        launch(dispatchers.main) {
                            SetSignatureBitmapAction(bitmap)
                        }
                    }
                } else {
                    NABLog.e(TAG, "The call to get signature failed ${bytes}")
                }
            }
        }
    }
    // endregion Private Functions
}
