/*
 * A tip and signature screen for terminal sales. onCreateActions sets the content view and reads
 * the paymentTipsTogetherApproved extra. setUpViews then picks one of three modes: tips only, sign
 * only, or tips with sign. Those mode flags steer reader listening in onResume, the progress
 * dialog texts in showDialog, and handleResponse. Task callbacks show and dismiss the progress
 * dialogs. Every decline view gets an overlay listener that, on confirm, either shows a decline
 * receipt dialog or finishes with a result.
 */
package com.jalrorex.ui.terminal.sale

import android.os.Bundle
import android.view.View
import androidx.annotation.VisibleForTesting
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTerminalTipsSignBinding
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.paengine.interfaces.ISignatureActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogFragment
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.tipssignature.BaseTipsSignActivity
import com.jalrorex.util.DeviceUtil

class TerminalTipsSignActivity: BaseTipsSignActivity(), TaskCallBackWithResponse,
    ISignatureActivity,
    ICreditCardProcessingActivity{
    override fun taskCancelled() {}

    val binding: ActivityTerminalTipsSignBinding by viewBinding { inflateBinding(this) }

    private fun inflateBinding(activity: TerminalTipsSignActivity) =
        ActivityTerminalTipsSignBinding
            .inflate(activity.layoutInflater)

    /**
     * Action 1 on the decline overlay confirms the decline. addDeclineActionListener attaches this
     * listener after each decline view is shown.
     */
    private val declineListener = object : SimpleOverlayDialogActionListener() {
        override fun onAction1Clicked() {
            onDeclineConfirmed()
        }
    }

    @VisibleForTesting
    fun isCompletePreAuth() = with(completePreauthAmount) {
        this != null && !isEqualToZero
    }

    /**
     * Sign only holds when any one of these is true: isCiti; tips disabled; an approved pre-auth
     * completion; retail mode with tips already approved alongside the payment, or partial auth
     * with combined tip and sign; or a required signature while completing a pre-auth.
     */
    @VisibleForTesting
    fun isOnlySignMode() = isCiti
            || !settingsApi.tipEnabled
            || mIsAfterPreauthCompleteApproved
            || (generalApi.isRetailMode && (mIsPaymentTipsTogetherApproved ||
            (settingsApi.tipEnabled && settingsApi.combineTipSignEnabled && (isPartialAuth || proceedAsPartial))))
            || (settingsApi.signatureRequiredEnabled && isCompletePreAuth())

    /**
     * Example: isCiti false, no completion, tipEnabled true, isSignatureRequired false and not
     * approved together gives tips only. A barcode card gives tips only even when tips are
     * disabled.
     */
    @VisibleForTesting
    fun isOnlyTipsMode() = !isCiti &&
            (isBarcodeCard ||
                    (settingsApi.tipEnabled && (!isSignatureRequired() || (generalApi.isRetailMode && !settingsApi.combineTipSignEnabled))
                            && !mIsPaymentTipsTogetherApproved))
            && !isCompletePreAuth()

    private fun setUpListeners() {
        setUpCommonListeners()
    }

    private fun setUpViews() {
        setUpCommonViews()
        totalAmountTV.apply {
            typeface = mRalewayExtraBoldFont
        }
        // Tips only is tested first. When both predicates hold, for example a barcode card with
        // tips disabled, tips only wins.
        if (isOnlyTipsMode()) {
            onlyTips = true
            binding.titleTV.text = getText(R.string.add_a_tip)
            binding.tipsTitleTV.apply {
                visibility = View.INVISIBLE
            }
            signatureContainer.apply {
                visibility = View.GONE
            }
            // The processing view is shown only if every condition in shouldDisplayProcessingView
            // is met.
            if (shouldDisplayProcessingView(mDeviceUtil, mCard)) {
                showProcessingView(ReaderStatus.NOT_SET)
            }
        } else if (isOnlySignMode()) {
            onlySign = true
            tipsContainer?.apply {
                visibility = View.GONE
            }
        } else {
            // Neither predicate holds, so both tips and signature are shown.
            tipsWithSign = true
        }
    }

    fun shouldDisplayProcessingView(deviceUtil: DeviceUtil, card: CreditCard?) =
        deviceUtil.isPaxASeriesTerminal
        && card == null
        && !isCompletePreAuth()
        && !isTabActive
        && mTransactionMode != TransactionMode.GIFT_CARD_LOAD

    override fun onResume() {
        super.onResume()
        // Only tips-only mode registers the reader listener; onDestroy removes it in every mode.
        if (onlyTips) {
            mReaderFactory.setReaderListener(readerListener)
        }
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Tip entry starts in non-percent mode before the header is redrawn.
        isPercent = false
        updateHeader()
    }

    override fun onCreateActions() {
        super.onCreateActions()
        // The binding is inflated here on first access.
        setContentView(binding.root)
        intent?.let {
            // The extra is read only when its key is present. A missing key leaves the inherited
            // value unchanged instead of forcing false.
            if (it.extras?.containsKey("paymentTipsTogetherApproved") == true) {
                mIsPaymentTipsTogetherApproved =
                    it.getBooleanExtra("paymentTipsTogetherApproved", false)
            }
        }
        setUpViews()
        setUpListeners()
        // Sets this activity as the task callback, so taskStart, taskComplete and handleResponse
        // route here.
        mCallBack = this
    }

    override fun onCompleted(response: TransactionResponse?, completed: Boolean) {
        closeAllModalView()
        super.onCompleted(response, completed)
    }

    public override fun handlePaymentApproved(
        response: TransactionResponse?,
        activityClass: Class<*>?
    ) {
        // A route is picked only when the base handler returns false. An on-screen signature goes
        // to the themed tip-sign screen, using an empty barcode when there is no card. Split
        // tender finishes with a result, and a default receipt-options screen opens activityClass.
        // Otherwise nothing happens here.
        if (!handleBasePaymentApproved(response)) {
            if (isSignatureOnScreenRequired()) {
                val card = mCard
                val barcode = card?.barcode ?: ""
                navigateToNextScreen(TipSignActivityFactory.getTipSignActivityByTheme(barcode, false))
            } else if (isSplitTender) {
                finishWithResult()
            } else if (settingsApi.isReceiptOptionsScreenDefault) {
                navigateToNextScreen(activityClass)
            }
        }
    }

    private fun addDeclineActionListener() {
        overlayDialogManager.updateDialog { attachDeclineListener(it) }
    }

    private fun attachDeclineListener(overlayDialog: OverlayDialogFragment) {
        overlayDialog.actionListener = declineListener
    }

    private fun onDeclineConfirmed() {
        // The overlay is dismissed and the decline flags are set before choosing between the
        // receipt dialog and finishing.
        overlayDialogManager.dismissOverlayDialog()
        mIsTransactionDeclined = true
        isChangingActivity = true
        // The decline receipt dialog appears only when a declined receipt exists and the card was
        // read by EMV or contact or contactless EMV.
        if (declinedReceipt != null && (isEmv || isContactEmvOrContactlessEmvCard)) {
            mIsDisplayingDeclineReceiptDialog = true
            showPrintDeclineReceiptDialog(true)
        } else {
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        // The result is set before finish so the caller receives it.
        setActivityResult()
        finish()
    }

    public override fun showDialog() {
        // EMV read mode uses a processing overlay. Only tips-only mode without quick EMV and with
        // no card yet sets the do-not-remove subtitle; sign-only mode changes the title instead.
        if (isEMVReadMode(isEmvTransaction())) {
            var resTitle = R.string.processing_card
            var resSubtitle = -1
            if (onlyTips && !isQuickEmv && mCard == null) {
                resSubtitle = R.string.emv_do_not_remove_card
            } else if (onlySign) {
                resTitle = R.string.processing_signature
            }
            overlayDialogManager.showOverlayDialog(
                OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                    .titleRes(resTitle).subtitleRes(resSubtitle).build(resources)
            )
        } else {
            // Outside EMV read mode, a plain progress dialog is used, with signature wording in
            // sign-only mode.
            if (onlySign) {
                dialogCreator.showProgressDialog(context, getString(R.string.processing_signature))
            } else {
                dialogCreator.showProgressDialog(context, getString(R.string.processing))
            }
        }
    }

    override fun taskStart() {
        showDialog()
    }

    override fun taskComplete() {
        isPaymentProcessing = false
        // Dialogs stay open while the reader still has to approve the transaction.
        if (!isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            dialogCreator.dismissCurrentDialog()
            closeAllModalView()
        }
    }

    /**
     * Sends the online processing result back to the reader when the reader has to approve the transaction
     */
    override fun handleErrorState(transactionResponse: TransactionResponse) {
        // The reader gets the stored tlv, auth code, EMV data and status code only when it has to
        // approve the transaction.
        if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            mReaderFactory.sendOnlineProcessResult(
                mTransactionResponse.tlv,
                mResponseCode,
                mTransactionResponse.authCode,
                mTransactionResponse.emvData,
                mTransactionResponse.statusCode
            )
        }
    }

    /**
     * Callback from the task when finish
     */
    override fun handleResponse(_response: Any?) {
        // onlyTips is recorded before the common handling runs.
        mIsTipsActivity = onlyTips
        handleResponseCommon(_response)
    }
    override fun continueAfterPartialAuth() {
        // With a default receipt screen or an on-screen signature, this reuses the approval path
        // with mStartActivity. Otherwise it starts split tender with the receipt and does nothing
        // if there is no receipt.
        if (settingsApi.isReceiptOptionsScreenDefault || isSignatureOnScreenRequired()) {
            handlePaymentApproved(null, mStartActivity)
        } else {
            isChangingActivity = true
            receipt?.let { startSplitTenderForPartialAuthorization(it) }
        }
    }

    private fun navigateToNextScreen(c: Class<*>?) {
        transaction?.let {
            // c must be non-null here, because the non-null assertion throws on null. The
            // transaction id is passed on as a Long.
            navigateNextScreenAfterApproval(c!!, it.id.toLong(), null, false)
        } ?: kotlin.run {
            // With no transaction, an error alert is shown, and its button closes the screen.
            showAlertDialog(getString(R.string.error), getString(R.string.error_try_again)) { _, _ ->  closeOnErrorDialog()}
        }
    }

    private fun closeOnErrorDialog() { closeProperly() }

    override fun showDeclinedView() {
        // Each decline view variant attaches the decline listener to the current overlay after the
        // base class shows it.
        super.showDeclinedView()
        addDeclineActionListener()
    }

    override fun showDeclineViewRetail() {
        super.showDeclineViewRetail()
        addDeclineActionListener()
    }

    override fun showDeclineViewSimple() {
        super.showDeclineViewSimple()
        addDeclineActionListener()
    }

    override fun onDestroy() {
        // The listener is removed even when it was never registered, which is the case outside
        // tips-only mode.
        mReaderFactory?.removeReaderListener(readerListener)
        super.onDestroy()
    }


}
