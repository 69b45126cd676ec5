/*
 * Runs the tip step of a card sale, where the tip is chosen on this screen or, when the reader
 * supports it, on the reader's second screen. Button presses, second-screen picks and custom
 * amounts all take the same path: on the UI thread they clear overlays and dialogs, record the tip
 * and call proceedWithTipsSignature. tipOverride is set when the merchant cancels the awaiting-tip
 * overlay. Once set, it blocks later button callbacks, re-prompting on resume and the automatic
 * no-tip fallback. Reader and second-screen listeners are attached in onResume and detached in
 * onPause, and payment results go to approval, split tender, reader error reporting or a
 * tip-clearing retry.
 */
package com.jalrorex.ui.sale

import android.annotation.SuppressLint
import com.jalrorex.reader.interfaces.SecondScreenCallbacks
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import ban.card.payanywhere.R
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.resetLinkedCustomerState
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.tipssignature.BaseTipsSignActivity
import java.math.BigDecimal

class TipActivity : BaseTipsSignActivity(), TaskCallBackWithResponse, ICreditCardProcessingActivity,
    ISecondScreenCallback {
    /**
     * Loaded in onCreateActions before setUpTipViews, which applies it to the total amount view;
     * if that order changes, a null typeface is applied.
     */
    private var totalAmountTypeface: Typeface? = null
    /**
     * Set to true only by the awaiting-tip overlay action and never cleared in this class, so its
     * effect lasts for the rest of the screen's life.
     */
    private var tipOverride = false

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateActions() {
        super.onCreateActions()
        totalAmountTypeface = Typeface.createFromAsset(assets, "Roboto-Regular.ttf")
        setContentView(R.layout.activity_tip)
        NABLog.d(TAG, "onCreateActions - card readers status " + mReaderFactory!!.readerStatus)
        setUpTipViews()
        setUpListeners()
        // Points the task callback at this activity, whose taskStart, taskComplete and
        // handleResponse drive the processing dialog and response handling.
        mCallBack = this
        // When a chip card is already in the reader at creation, the processing overlay is shown,
        // and a two-stage contactless read also starts NFC with the amount as a plain decimal
        // string.
        if (mReaderFactory!!.readerStatus == ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT) {
            NABLog.d(TAG, "Showing processing overlay dialog during create")
            val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
            overlayDialogManager.showOverlayDialog(config, null)

            if (performTwoStageContactlessRead) {
                mReaderFactory!!.startNFC(getAmountForReader().toPlainString())
            }
            // The overlay is dismissed after a fixed 2000 ms, whether or not the NFC start has
            // finished.
            Handler(Looper.getMainLooper()).postDelayed(
                { overlayDialogManager.dismissOverlayDialog() },
                2000L
            )
        }
    }

    /**
     * Needs a current transaction, because its id is converted to Long for the next screen;
     * without one, an error alert is shown whose button closes this screen.
     */
    private fun proceedToScreenAfterApproval(activityClass: Class<*>) {
        if (transaction != null) {
            val id = transaction!!.id
            navigateNextScreenAfterApproval(activityClass, id.toLong(), null, false)
        } else {
            showAlertDialog(getString(R.string.error), getString(R.string.error_try_again)) { _: DialogInterface?, _: Int -> closeProperly() }
        }
    }

    private fun setUpTipViews() {
        // Sets tip-only mode before the shared view setup runs.
        onlyTips = true
        setUpCommonViews()
        val tipTitle = findViewById<TextView>(R.id.tipTitle)
        tipTitle.setTypeface(mRalewayExtraBoldFont)
        totalAmountTV.typeface = totalAmountTypeface
    }

    private fun setUpListeners() {
        setUpCommonListeners()
    }

    /**
     * Ids 1 to 3 apply preset tips and then continue. Id 4 asks the reader for a custom amount and
     * does not continue yet. Any other id, for example 0, applies no preset and goes straight to
     * proceedWithTipsSignature.
     */
    override fun onButtonClicked(buttonId: Int) {
        NABLog.d(TAG, "onButtonClicked $buttonId")

        // Checked before posting to the UI thread, so nothing is dismissed when the override is
        // active.
        if (tipOverride) {
            NABLog.d(TAG, "bypassing onButtonClicked due to override")
            return
        }

        runOnUiThread {
            removeAllTransparentView()
            dialogCreator.dismissCurrentDialog()

            when (buttonId) {
                TIP_BUTTON_ONE -> onTipsOneSelected()
                TIP_BUTTON_TWO -> onTipsTwoSelected()
                TIP_BUTTON_THREE -> onTipsThreeSelected()
                TIP_BUTTON_FOUR -> {
                    appendMappedUserAction(UserActions.ACTION_SELECT_OTHER_TIP)
                    promptForCustomTipsOnSecondScreen()
                    // Leaves only the lambda, which skips proceedWithTipsSignature; the flow
                    // resumes when onInputComplete delivers the custom amount.
                    return@runOnUiThread
                }
            }

            proceedWithTipsSignature()
        }
    }

    /**
     * pos -1 carries a custom total from the second screen. Any other pos is handed to
     * onButtonClicked with the same id mapping, and the tipOverride check then applies. The -1
     * path does not check tipOverride.
     */
    override fun onTipSelected(pos: Int, total: BigDecimal) {
        NABLog.d(TAG, "onTipSelected $pos amount $total")

        runOnUiThread {
            removeAllTransparentView()
            dialogCreator.dismissCurrentDialog()
            isTipsSelected = true

            if (pos == -1) {
                appendMappedUserAction(UserActions.ACTION_SELECT_OTHER_TIP)
                isPercent = false
                onCustomTipsSelected(total)
                proceedWithTipsSignature()
            } else {
                // Already on the UI thread, so the runOnUiThread inside onButtonClicked runs at
                // once and its dismiss steps repeat.
                onButtonClicked(pos)
            }
        }
    }

    override fun onInputComplete(input: String) {
        NABLog.d(TAG, "onInputComplete $input")

        runOnUiThread {
            // Empty input is ignored, which leaves the screen waiting with no tip applied.
            if (input.isNotEmpty()) {
                isPercent = false
                // Converts the reader's long-format text into a decimal string before it becomes a
                // BigDecimal tip.
                val cleanAmount = Money.getDecimalStringFromLongFormat(input)
                onCustomTipsSelected(BigDecimal(cleanAmount))
                closeAllModalView()
                dialogCreator.dismissCurrentDialog()
                proceedWithTipsSignature()
            }
        }
    }

    /**
     * Goes to split tender with the receipt, which must be non-null, only when receipt options are
     * not the default screen and no on-screen signature is needed; otherwise it is handled as an
     * approval.
     */
    override fun continueAfterPartialAuth() {
        if (!settingsApi!!.isReceiptOptionsScreenDefault &&
            !isSignatureOnScreenRequired()
        ) {
            isChangingActivity = true
            startSplitTenderForPartialAuthorization(receipt!!)
        } else {
            handlePaymentApproved(null, mStartActivity)
        }
    }

    override fun handleCreditCardPayment(creditCard: CreditCard) {
        NABLog.d(TAG, "handleCreditCardPayment")
        super.handleCreditCardPayment(creditCard)
        removeAllTransparentView()
    }

    override fun handleResponse(`object`: Any?) {
        mIsTipsActivity = true
        handleResponseCommon(`object`)
    }

    /**
     * If the base screen has not handled the approval, a required on-screen signature leads to the
     * sign-only screen, and otherwise split tender is finished. If neither applies, nothing more
     * happens here and activityClass is not used.
     */
    override fun handlePaymentApproved(response: TransactionResponse?, activityClass: Class<*>?) {
        if (handleBasePaymentApproved(response)) {
            // Approval was handled by base screen, so we need to return here.
            return
        }
        if (isSignatureOnScreenRequired()) {
            proceedToScreenAfterApproval(TipSignActivityFactory.getSignOnlyActivityByTheme())
        } else if (isSplitTender) {
            handleSplitTenderApproval()
            return
        }
    }

    /**
     * Reports to the reader only when this payment mode and card need reader approval. It uses the
     * stored mTransactionResponse, not the parameter, so that field must be non-null.
     */
    override fun handleErrorState(transactionResponse: TransactionResponse) {
        if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            mReaderFactory!!.sendOnlineProcessResult(
                mTransactionResponse!!.tlv, mResponseCode,
                mTransactionResponse!!.authCode, mTransactionResponse!!.emvData, mTransactionResponse!!.statusCode
            )
        }
    }

    /**
     * Each second-screen event is forwarded to the shared SecondScreenCallbacks handler together
     * with this activity.
     */
    override fun onRadioSelected(selectedIndex: Int) = SecondScreenCallbacks.notifyRadioSelected(this, selectedIndex)
    override fun onCheckboxSelected(selectedCheckboxes: BooleanArray?) = SecondScreenCallbacks.notifyCheckboxSelected(this, selectedCheckboxes)
    override fun onSignatureComplete(signature: android.graphics.Bitmap?) = SecondScreenCallbacks.notifySignatureComplete(this, signature)
    override fun onReceiptTypeSelected(sendATReceipt: Boolean, noPrintReceiptSelected: Boolean, noReceiptSelected: Boolean) =
        SecondScreenCallbacks.notifyReceiptTypeSelected(this, sendATReceipt, noPrintReceiptSelected, noReceiptSelected)
    override fun onPinEntered(map: java.util.Hashtable<String, String>?) = SecondScreenCallbacks.notifyPinEntered(this, map)
    override fun onImageSet() = SecondScreenCallbacks.notifyImageSet(this)

    override fun taskCancelled() {}

    override fun showDialog() {
        NABLog.d(TAG, "showDialog")

        // If this is an EMV transaction and the transaction is NOT from a tab then show the standard
        // proceeding with payment dialog.
        if (isEmv && !mIsTabActive) {
            // Skipped while a processing overlay is already up, such as the one onCreateActions
            // shows for a card that is present.
            if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.PROCESSING)) {
                val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                    .subtitleRes(R.string.emv_do_not_remove_card)
                    .build(resources)
                overlayDialogManager.showOverlayDialog(config)
            }
        } else {
            // Non-EMV and tab payments use a plain progress dialog instead of the overlay.
            dialogCreator.showProgressDialog(context, getString(R.string.processing))
        }
    }

    override fun taskStart() {
        showDialog()
    }

    override fun taskComplete() {
        isPaymentProcessing = false
        // The dialog stays open when the transaction still needs reader approval.
        if (!isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            killDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        // Debit payments keep their reader listener while paused. onResume attaches one only for
        // payments that are neither debit nor gift card.
        if (!isDebit) {
            mReaderFactory!!.setReaderListener(null)
        }
        if (mReaderFactory!!.isSecondScreenSupportedReader) {
            readerHelper.setSecondScreenListener(null)
        }
    }

    public override fun onResume() {
        super.onResume()
        if (!isDebit && !isGiftCard) {
            mReaderFactory!!.setReaderListener(readerListener)
        }
        if (mReaderFactory!!.isSecondScreenSupportedReader) {
            readerHelper.setSecondScreenListener(this)
            // Each resume prompts the tip on the second screen again, unless the merchant has
            // overridden the customer prompt.
            if (!tipOverride) {
                promptForTipsOnSecondScreen()
            }
        }
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Starts every visit at a zero amount tip, not a percentage, before the header is
        // refreshed.
        isPercent = false
        setTip(BigDecimal.ZERO)
        updateHeader()
    }

    override fun onBarCodeScanned(barcode: String?) = Unit

    override fun onComplete(secondScreenTask: SecondScreenTask, responseCode: ResponseCode, responseText: String) {
        NABLog.d(
            TAG, "onComplete - task: " + secondScreenTask + " responseCode: " + responseCode +
                " responseText: " + responseText
        )

        runOnUiThread {
            // A failed dialog or tip request closes modals. On the one terminal model checked
            // through deviceUtil, and only without an override, it falls back to no tip and
            // continues.
            if (isSecondScreenTaskNotSuccessful(secondScreenTask, SecondScreenTask.SHOW_DIALOG, responseCode) ||
                isSecondScreenTaskNotSuccessful(secondScreenTask, SecondScreenTask.GET_TIP, responseCode)
            ) {
                closeAllModalView()
                dialogCreator.dismissCurrentDialog()

                if (deviceUtil.isPaxE600MTerminal && !tipOverride) {
                    onTipsNoneSelected()
                    proceedWithTipsSignature()
                }
            } else if (isSecondScreenTaskNotSuccessful(secondScreenTask, SecondScreenTask.GET_TEXT, responseCode)) {
                closeAllModalView()
                dialogCreator.dismissCurrentDialog()
                // A cancelled custom tip entry goes back to the tip prompt
                if (responseCode == ResponseCode.CANCEL) {
                    promptForTipsOnSecondScreen()
                }
            }
        }
    }

    override fun resetLinkedCustomer() {
        resetLinkedCustomerState()
    }

    /**
     * Shows an overlay while the customer picks a tip on the reader; its action cancels the request.
     */
    override fun showAwaitingCustomerTipsView() {
        NABLog.d(TAG, "showAwaitingCustomerTipsView")
        val config = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_TIP).build(resources)
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                NABLog.d(TAG, "onAction1Clicked")
                // Set before the cancel, so that a failed onComplete caused by the cancel skips
                // the no-tip fallback and later prompts are suppressed.
                tipOverride = true
                cancelSecondScreenRequest()
                overlayDialogManager.dismissOverlayDialog()
            }
        })
    }

    override fun onCompleted(transactionResponse: TransactionResponse?, dccEnabled: Boolean) {
        // A transaction-limit refusal without DCC clears the tip and saves again instead of
        // running the parent handling. If the transaction is not a
        // ReceiptCCSaleAndPreAuthTransactionBase, the tip is not cleared, but saveAndProceed still
        // runs.
        if (!dccEnabled && transactionResponse?.responseCode == TransactionResponse.ResponseCode.TransactionLimitExceeded) {
            val transaction = transaction as? ReceiptCCSaleAndPreAuthTransactionBase
            transaction?.clearTipAmount()

            saveAndProceed()

            // Return here, so we don't call the super
            return
        }
        super.onCompleted(transactionResponse, dccEnabled)
    }

    companion object {
        val TAG: String = TipActivity::class.java.simpleName
        /**
         * The button ids match the cases in onButtonClicked and the positions passed to
         * onTipSelected.
         */
        private const val TIP_BUTTON_ONE = 1
        private const val TIP_BUTTON_TWO = 2
        private const val TIP_BUTTON_THREE = 3
        private const val TIP_BUTTON_FOUR = 4
    }
}
