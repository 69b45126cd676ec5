/*
 * Shared base for card payment screens. It holds the state of one card attempt: the read card, the
 * PIN-debit, contactless, tab and referral flags, and the transaction mode. It turns reader events
 * into overlay dialogs and second-screen views. Sales run through an IPASaleHelper, and the reader
 * amount comes from CartApi, shaped by PIN-debit state. Each enter/exit mode pair must be
 * balanced, because each side changes reader state. getCommonIntentValue reads payMode and
 * saleMode from the incoming intent, and prepareIntent writes them, with card and receipt details,
 * into the next screen's intent.
 */
package com.jalrorex.paengine.core

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.annotation.StringRes
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.payments.toPayMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paengine.R
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.paengine.sale.interfaces.IPASaleHelper
import com.jalrorex.paengine.sale.interfaces.ITransactionResponseCallback
import com.jalrorex.paengine.sale.services.PASaleHelper
import com.jalrorex.paengine.tasks.receipt.PrintTask
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.math.RoundingMode
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

open class PACorePaymentActivity : PACoreActivity() {

    /**
     * Used by getDeclineStatusMessage; the decline overlay shows its status message as the
     * subtitle.
     */
    var transactionResponse: TransactionResponse? = null

    private val dispatchers: CoroutineDispatchers by inject()
    @JvmField
    protected var isTransactionDeclined = false
    @JvmField
    protected var isPinDebitMode = false
    @JvmField
    protected var mCard: CreditCard? = null
    @JvmField
    protected var currentPaymentMode: PayMode? = PayMode.CREDIT
    /**
     * While true, the damaged-card, EMV-error, remove-card and early-removal overlays are
     * suppressed, and the processing overlay omits its remove-card subtitle. prepareIntent passes
     * it on under EXTRA_TAB_ACTIVE.
     */
    private var tabActive = false
    @JvmField
    protected var isContactlessMode = false
    @JvmField
    protected var transactionMode: TransactionMode = TransactionMode.SALE
    @JvmField
    protected var isReferralResponse = false

    protected val connectionServiceUtil: ConnectionServiceUtil by inject()
    private val cashDiscountingState: CashDiscountingState by inject()
    /**
     * Default helper, created on first use by the four-argument executePaymentTask.
     */
    private val saleHelper: PASaleHelper by lazy { PASaleHelper() }

    /**
     * Convenience overload that runs the payment through this activity's own PASaleHelper.
     */
    protected fun executePaymentTask(
        paymentRequest: PaymentRequest,
        saleService: ISaleService,
        taskCallback: TaskCallBackWithResponse,
        transactionResponseCallback: ITransactionResponseCallback
    ) {
        executePaymentTask(paymentRequest, saleService, saleHelper, taskCallback, transactionResponseCallback)
    }

    /**
     * Takes the helper as a parameter, so a caller can supply another IPASaleHelper. The request,
     * service and both callbacks are passed through unchanged.
     */
    protected fun executePaymentTask(
        paymentRequest: PaymentRequest,
        saleService: ISaleService,
        saleHelper: IPASaleHelper,
        taskCallback: TaskCallBackWithResponse,
        transactionResponseCallback: ITransactionResponseCallback
    ) {
        saleHelper.executePaymentTask(paymentRequest, saleService, taskCallback, transactionResponseCallback)
    }

    /**
     * True when the explicit flag is set, or when force PIN debit is on and the card is unknown or
     * debit. The || short-circuits, so the reader's PIN CVM support is only switched on when the
     * explicit flag is false. For example, forced mode with a credit card returns false but still
     * enables PIN CVM.
     */
    protected open fun isPinDebitMode(mCard: CreditCard?): Boolean {
        return isPinDebitMode || (checkIsForcePinDebitModeAndSetPinCVM() && (mCard == null || mCard.isDebit))
    }

    /**
     * Has a side effect: whenever force PIN debit applies, it turns on PIN CVM support on the
     * reader before returning true. It never turns that support off.
     */
    protected fun checkIsForcePinDebitModeAndSetPinCVM(): Boolean {
        return if (isForcePinDebitMode) {
            setReaderPinCVMSupport(true)
            true
        } else {
            false
        }
    }

    protected fun setReaderPinCVMSupport(isPinCVMSupported: Boolean) {
        readerHelper.readerFactory.setPinCVMSupported(isPinCVMSupported)
    }

    /**
     * Disables EMV on the reader while the damaged-card overlay is up. The dismiss listener
     * attached right after showing restores it, so any way of closing the overlay brings EMV back.
     * Nothing is shown while a tab is active.
     */
    protected fun showDamagedCardOverlay() {
        NABLog.d(TAG, "showDamagedCardOverlay")
        if (tabActive) {
            return
        }

        NABLog.d(TAG, "showAwaitingCustomerTipsView")


        val config = OverlayDialogConfig.Builder(OverlayDialogType.DAMAGED_CARD)
            .build(resources)

        val readerFactory = readerHelper.readerFactory
        readerFactory.disableEmvCapability()

        overlayDialogManager.showOverlayDialog(
            config,
            object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    // In single-payment view mode the second-screen reader is restarted so the
                    // customer can try another payment. In other modes the overlay just closes.
                    if (isSinglePaymentViewMode()) {
                        showSnackBarMessageLong(R.string.try_again_with_other_payment)
                        startSecondScreenReaderAndShowAwaitingPaymentView()
                    }
                    overlayDialogManager.dismissOverlayDialog()
                }
            }
        )

        // Set after showOverlayDialog so the listener lands on the dialog just shown. Without it,
        // EMV would stay disabled after dismissal.
        overlayDialogManager.updateDialog { dialog ->
            dialog.dismissListener = DialogInterface.OnDismissListener { readerFactory.restoreEmvCapability() }
        }


        showSecondScreenDeclineView(
            R.string.unable_to_process,
            R.string.try_again_use_other_payment,
            R.string.empty_string,
            2
        )
    }


    /**
     * Null or blank input falls back to the cart total from CartApi.getTotal(false). Otherwise the
     * field text is parsed into Money.
     */
    protected fun getTenderedAmount(editTenderedAmount: PreventCursorPositionEditText?): Money {
        val editText = editTenderedAmount?.text
        val isEmpty = editText.isNullOrBlank()
        return if (isEmpty) {
            CartApi.getTotal(false)
        } else {
            Money(editTenderedAmount?.text?.toString())
        }
    }

    /**
     * Built on each read from the current amountForReader and mCard, so it follows any change in
     * PIN-debit mode or the card.
     */
    val pinRequestForSale: PinRequest
        get() {
            val returnPinRequest =
                PinRequest.getInstance(amountForReader, mCard)
            return returnPinRequest
        }

    /**
     * The flag is set before the reader is started, so amountForReader already reflects debit
     * mode. If the view mode is neither single nor multi, no reader is started, but the debit
     * overlay still appears.
     */
    protected open fun enterPinDebitMode() {
        NABLog.d(TAG, "enterPinDebitMode")
        isPinDebitMode = true
        val readerFactory = readerHelper.readerFactory
        if (isSinglePaymentViewMode()) {
            readerFactory.startSecondScreenReaderWithDebitMode()
        } else if (isMultiPaymentViewMode()) {
            readerFactory.startReaderWithDebitModeWithDelay()
        }
        showDebitPayView()
    }

    fun showDebitPayView() {
        NABLog.d(TAG, "showDebitPayView")

        // When the per-checkout service fee is on, the overlay adds a subtitle saying it does not
        // apply to debit.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.DEBIT_PAY)
            .subtitleRes(if (settingsApi.serviceFeeEnabledPerCheckout) R.string.cd_debit_not_applicable else null)
            .build(resources)


        overlayDialogManager
            .showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    // The overlay's action leaves debit mode, which also restores cash discounting
                    // and restarts the reader.
                    exitPinDebitMode()
                    overlayDialogManager.dismissOverlayDialog()
                }
            })

    }

    fun hideDebitPayView() {
        NABLog.d(TAG, "hideDebitPayView")
        overlayDialogManager.dismissOverlayDialog()
    }

    /**
     * Closes both the core progress/alert dialog and the overlay dialog.
     */
    fun closeAllModalView() {
        NABLog.d(TAG, "closeAllModalView")
        coreDialogCreator.dismissCurrentDialog()
        removeAllTransparentView()
    }

    /**
     * Only single-payment view mode starts NFC, passing the amount string in the reader's format.
     * Other modes stop the reader.
     */
    protected fun enterContactlessMode() {
        isContactlessMode = true
        val readerFactory = readerHelper.readerFactory
        if (isSinglePaymentViewMode()) {
            readerFactory.startNFC(transactionAmountForReaderCallback)
        } else {
            readerFactory.stopReader()
        }
    }

    /**
     * Mirrors enterContactlessMode: it clears the flag, closes the overlay, and stops the
     * second-screen reader or the regular reader.
     */
    fun exitContactlessMode() {
        isContactlessMode = false
        overlayDialogManager.dismissOverlayDialog()
        val readerFactory = readerHelper.readerFactory
        if (isSinglePaymentViewMode()) {
            readerFactory.stopSecondScreenReader()
        } else {
            readerFactory.stopReader()
        }
    }

    fun makeCardRemoveCardSound() {
        val readerFactory = readerHelper.readerFactory
        if (readerFactory.isRemoveCardSoundSupported) {
            readerFactory.makeRemoveCardSound()
        }
    }

    open fun showContactlessView() {
        NABLog.d(TAG, "showContactlessView")

        val config = OverlayDialogConfig.Builder(OverlayDialogType.CONTACTLESS)
            .build(resources)


        overlayDialogManager
            .showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    exitContactlessMode()
                    overlayDialogManager.dismissOverlayDialog()
                }
            })
    }

    fun showContactlessError(@StringRes subtitleRes: Int) {
        NABLog.d(TAG, "showContactlessErrorView")
        val config = OverlayDialogConfig.Builder(OverlayDialogType.CONTACTLESS_ERROR)
            .subtitleRes(subtitleRes)
            .build(resources)
        overlayDialogManager
            .showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    exitContactlessMode()
                    overlayDialogManager.dismissOverlayDialog()
                }
            })


    }

    /**
     * Asks for a PIN only when PIN debit is active or forced, the device supports manual PIN
     * entry, a card exists, the card was mag-swiped, and no PIN has been requested yet. For
     * example, a forced-debit EMV insert returns false because isMagSwipe is false. The forced
     * check also enables PIN CVM as a side effect.
     */
    protected open fun shouldAskForPin(): Boolean {
        val mCard = mCard
        val canPinDebit = isPinDebitMode || checkIsForcePinDebitModeAndSetPinCVM()
        val isEnteringPinSupportedByDevice =
            readerHelper.readerFactory.isManualPinEntryStartSupported
        val isDebitExpExist = mCard != null
        val isMagSwipe = isDebitExpExist && mCard?.isMagSwipe == true
        val isPinNotAsked = isDebitExpExist && mCard?.isAskedForPin == false

        val shouldAskForPin = canPinDebit &&
                isEnteringPinSupportedByDevice &&
                isDebitExpExist && isMagSwipe && isPinNotAsked
        NABLog.d(TAG, "shouldAskForPin $shouldAskForPin")
        return shouldAskForPin

    }

    /**
     * Order matters: cash discounting is restored and the overlay hidden before the flag clears,
     * and the reader restarts last. Any amountForReader read after the restart uses the
     * service-fee setting again.
     */
    protected fun exitPinDebitMode() {
        NABLog.d(TAG, "exitPinDebitMode")
        cashDiscountingState.restoreCashDiscountingState()
        hideDebitPayView()
        isPinDebitMode = false
        readerHelper.readerFactory.restartReader()
    }

    /**
     * In split payment the cart total replaces the button text. Then commas and every ".00" are
     * removed; for example, "1,250.00" becomes "1250".
     */
    protected fun getExactChange(magicButton: Button): String {
        var mReturnBoxValue = magicButton.text.toString()
        if (isSplitPaymentAmount()) {
            mReturnBoxValue = CartApi.getTotal(false).toString()
        }
        mReturnBoxValue = mReturnBoxValue.replace(",", "")
        mReturnBoxValue = mReturnBoxValue.replace(".00", "")
        return mReturnBoxValue
    }

    /**
     * Strips the localized dollar sign and commas so BigDecimal can parse the text, then rounds up
     * to a whole dollar. For example, "$1,234.01" gives 1235, while "12.00" stays 12.
     */
    protected val nearestDollar: Money
        get() {
            val amountText: String
            if (isSplitPaymentAmount()) {
                amountText = paymentAmount.toString().replace(getString(R.string.dollar_sign), "")
                    .replace(",", "")
            } else {
                amountText = CartApi.getTotal(false).toString().replace(getString(R.string.dollar_sign), "")
                    .replace(",", "")
            }
            val rd = BigDecimal(amountText).setScale(0, RoundingMode.CEILING)
            return Money(rd)
        }

    /**
     * Uses the split payment amount or the cart total, truncated to an Int, and falls back to 20
     * if the result is zero or less. For example, a total of -30 yields 0, so 20 is returned.
     */
    protected val nearestMultipleOfTwenty: Money
        get() {
            val returnAmount: Money
            returnAmount = if (isSplitPaymentAmount()) {
                getNearestMultipleOfTwenty(paymentAmount?.toInt() ?: 0)
            } else {
                getNearestMultipleOfTwenty(CartApi.getTotal(false).toInt())
            }
            // First value should be greater than 0, other value (20) will be okay if the request is 20 or less
            val easyAmount = if (returnAmount.isLessThanOrEqualZero) {
                Money("20")
            } else returnAmount
            return easyAmount
        }

    /**
     * Exact multiples get 20 added: 40 gives 60. Others round to the nearest multiple and then add
     * 20: 35 (1.75 rounds to 2) gives 60, and 25 (1.25 rounds to 1) gives 40.
     */
    protected fun getNearestMultipleOfTwenty(amountVal: Int): Money {
        if (amountVal % 20 == 0) {
            return Money.add(Money(amountVal), Money(20L))
        }
        return Money(20 * Math.round((amountVal.toDouble() / 20).toDouble()) + 20)
    }

    open fun showApprovedView() {
        NABLog.d(TAG, "showApprovedView")

        val config = OverlayDialogConfig.Builder(OverlayDialogType.APPROVED)
            .build(resources)

        overlayDialogManager.showOverlayDialog(config)

        showSecondScreenApprovedView(
            getString(R.string.approved),
            "",
            "",
            1
        )


    }


    /**
     * Returns an empty string when the response is missing, its message is blank, or the message
     * contains "Appro". For example, "Approved" gives "", while "Insufficient funds" is returned
     * as is.
     */
    fun getDeclineStatusMessage(): String {
        val statusMessage = transactionResponse?.statusMessage
        return if (statusMessage.isNullOrBlank() || statusMessage.contains("Appro")) "" else statusMessage
    }

    fun removeAllTransparentView() {
        NABLog.d(TAG, "removeAllTransparentView")
        overlayDialogManager.dismissOverlayDialog()
    }

    /**
     * An offline PIN-debit decline takes a separate alert path and returns early. Otherwise the
     * attempt state is cleared (card, contactless flag, referral flag) before the overlay is
     * shown.
     */
    open fun showDeclinedView() {
        NABLog.d(TAG, "showDeclinedView")
        coreDialogCreator.dismissCurrentDialog()
        if (isOfflineDeclineForPinDebit) {
            showPermissionDeniedForNonPinDebit()
            return
        }

        var declinedHeader: String

        if (isReferralResponse) {
            isReferralResponse = false
            declinedHeader = getString(R.string.call_issuer)
        } else {
            declinedHeader = getString(R.string.card_declined_short)
        }
        val errMsg = getDeclineStatusMessage()


        if (isEmv) {
            makeCardRemoveCardSound()
        }
        isTransactionDeclined = true


        isContactlessMode = false
        mCard = null


        val config = OverlayDialogConfig.Builder(OverlayDialogType.DECLINED)
            .title(declinedHeader)
            .subtitle(errMsg)
            .build(resources)


        overlayDialogManager
            .showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                // The retry action clears isEmv and restarts the reader for a new card.
                override fun onAction1Clicked() {
                    if (isEmv) {
                        isEmv = false
                    }
                    readerHelper.readerFactory.startReader()
                    overlayDialogManager.dismissOverlayDialog()
                }
            })

        showSecondScreenDeclineView(
            declinedHeader,
            errMsg, "", 1
        )
    }


    /**
     * Prints the current transaction and receipt with the printer's configured number of copies.
     */
    protected fun printReceipt(isDetailedReceipt: Boolean) {
        val printerApi: IPrinterApi = get()
        val numberCopies = printerApi.numberCopies
        val receiptOptionInfo = ReceiptOptionInfo(numberCopies, isDetailedReceipt)
        val printTask = PrintTask(this, object : TaskCallBackWithResponse {

            // Called when the task finishes; it closes the progress dialog that taskStart opened.
            override fun taskComplete() {
                coreDialogCreator.dismissCurrentDialog()
            }

            override fun taskStart() {
                coreDialogCreator.showProgressDialog(context, getString(R.string.generating_receipt))
            }

            override fun handleResponse(o: Any?) {

                // Only a Boolean true counts as success. A null response, false, or any other type
                // shows the check-printer message.
                if ((o as? Boolean) == true) {
                    showSnackBarMessageLong(R.string.print_success)
                } else {
                    showSnackBarMessageLong(R.string.check_printer)
                }
            }
        }, null, transaction, receipt, receiptOptionInfo)
        printTask.execute()
    }

    /**
     * Same flow as showDamagedCardOverlay but leaves EMV capability untouched, and is also skipped
     * while a tab is active.
     */
    fun showEmvErrorView() {
        if (tabActive) {
            return
        }
        NABLog.d(TAG, "showEmvErrorView")

        val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_ERROR)
            .build(resources)


        overlayDialogManager
            .showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    if (isSinglePaymentViewMode()) {
                        showSnackBarMessageLong(R.string.try_again_with_other_payment)
                        startSecondScreenReaderAndShowAwaitingPaymentView()
                    }
                    overlayDialogManager.dismissOverlayDialog()
                }
            })


        showSecondScreenDeclineView(
            R.string.unable_to_process,
            R.string.try_again_use_other_payment,
            R.string.empty_string,
            2
        )
    }

    /**
     * Shown when no tab is active. The argument is true, so this does not depend on the isEmv
     * field.
     */
    fun showEmvRemovedEarlyView() {
        if (getShouldDisplayRemoveCardOverlay(true)) {
            NABLog.d(TAG, "showEmvRemovedEarlyView")


            val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_CARD_REMOVED_EARLY)
                .build(resources)


            overlayDialogManager
                .showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
                    override fun onAction1Clicked() {
                        // Here the overlay is dismissed and the reader restarted before the
                        // single-payment retry, unlike the other retry overlays, which dismiss
                        // last.
                        overlayDialogManager.dismissOverlayDialog()
                        readerHelper.readerFactory.startReader()
                        if (isSinglePaymentViewMode()) {
                            showSnackBarMessageLong(R.string.try_again_with_other_payment)
                            startSecondScreenReaderAndShowAwaitingPaymentView()
                        }
                    }
                })


            showSecondScreenDeclineView(
                R.string.unable_to_process,
                R.string.emv_card_removed_error,
                R.string.empty_string,
                2
            )
        }
    }

    /**
     * Clears isOfflineDeclineForPinDebit so the next showDeclinedView takes the normal path. The
     * alert's button removes overlays and restarts the reader, and the second screen is reset
     * right away.
     */
    protected fun showPermissionDeniedForNonPinDebit() {
        isOfflineDeclineForPinDebit = false
        showAlertDialog(R.string.unable_to_process, R.string.pin_cannot_bypass_emv)
        { _, _ ->
            removeAllTransparentView()
            readerHelper.readerFactory.startReader()
        }
        resetSecondScreen()
    }

    fun showUseEmvView() {
        NABLog.d(TAG, "showTryEMVAgain")
        showAlertDialog(
            getString(R.string.emv_insert_card), getString(R.string.dialog_emv_security),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // The running EMV application is cancelled before the restart so the customer can
                // insert the card again.
                val readerFactory = readerHelper.readerFactory
                readerFactory.cancelEmvApplication()
                readerFactory.restartReader()
            })
    }

    fun showEmvRemoveCardViewAndPlayBeep() {
        if (!tabActive) {
            showEmvRemoveCardView()
            makeCardRemoveCardSound()
        }
    }

    fun showEmvRemoveCardView() {
        if (tabActive) {
            return
        }
        NABLog.d(TAG, "showEmvRemoveCardView")
        val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_REMOVE_CARD)
            .build(resources)
        overlayDialogManager.showOverlayDialog(config)
    }

    /**
     * True when no tab is active and either the argument or the activity's isEmv field is true.
     */
    fun getShouldDisplayRemoveCardOverlay(isEmv: Boolean): Boolean {
        return !tabActive && (isEmv || this.isEmv)
    }

    fun showRemoveCardOnEmvProcessingView() {
        NABLog.d(TAG, "showRemoveCardOnEmvProcessingView")


        // The remove-card subtitle is shown only when no tab is active. The cancel action stops
        // the pending second-screen request.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
            .subtitleRes(if (!tabActive) R.string.emv_remove_card else null)
            .build(resources)


        overlayDialogManager.showOverlayDialog(
            config, object : SimpleOverlayDialogActionListener() {
                override fun onAction1Clicked() {
                    cancelSecondScreenRequest()
                    overlayDialogManager.dismissOverlayDialog()
                }
            }
        )

        makeCardRemoveCardSound()

        // Contactless EMV cards show an empty second-screen subtitle. All other cards get the
        // provider's remove-card text.
        val removeCardStringId = if (isContactlessEmvCard) {
            R.string.empty_string
        } else {
            secondScreenStringProvider.removeCardStringId(false)
        }

        showSecondScreenProcessing(R.string.processing, removeCardStringId)
    }

    /**
     * Builds a local receipt for an offline decline from the current cart totals. It holds a
     * single transaction carrying the ICC data and a fixed transactionId. The transaction is
     * linked back to the receipt so each refers to the other.
     */
    protected fun updateOfflineDeclinedReceipt(
        requestAmount: Money,
        tipAmount: Money,
        iccData: String
    ) {
        transactionId = 879456421L
        transaction = ReceiptCreditCardTransaction(
            iccData, transactionId,
            requestAmount, tipAmount
        )
        val receipt = Receipt().apply {
            setReceiptTotal(CartApi.getTotal())
            setSubtotal(CartApi.getSubtotal())
            setTaxTotal(CartApi.getTax())
            addTransaction(transaction)
        }
        this.declinedReceipt = receipt
        transaction?.receipt = declinedReceipt
    }

    protected val isSale: Boolean
        get() = transactionMode === TransactionMode.SALE

    protected val isPreAuth: Boolean
        get() = transactionMode === TransactionMode.PREAUTH

    protected val isCiti: Boolean
        get() = transactionMode === TransactionMode.CITI

    /**
     * Fails only on the AvsCheckFailed response code. A null response counts as a pass.
     */
    protected fun isAVSPass(transactionResponse: TransactionResponse?): Boolean {
        return transactionResponse?.responseCode != TransactionResponse.ResponseCode.AvsCheckFailed
    }

    protected fun isSecondScreenAvailableAndSupportedTxn(): Boolean {
        return readerHelper.isSecondScreenAvailable() && isSecondScreenSupportedTransaction
    }

    protected fun isSecondScreenSupportedReader(): Boolean {
        return readerHelper.readerFactory.isSecondScreenSupportedReader
    }

    protected val isForcePinDebitMode: Boolean
        get() {
            return isPinAndKeyPadSupportedReader && settingsApi.forcePinDebitEnabled && generalApi.isEPX
        }

    /**
     * Any exception from the reader factory is logged and treated as an unsupported reader.
     */
    protected val isPinAndKeyPadSupportedReader: Boolean
        get() {
            var supportedModel = false
            try {
                supportedModel =
                    readerHelper.readerFactory.isPinAndKeyPadSupportedReader
            } catch (e: Exception) {
                NABLog.e(e)
            }
            return supportedModel
        }

    protected val isMagSwipeOrEmvOrContactless: Boolean
        get() {
            return isEmvOrContactlessCard || isMagSwipeCard
        }

    protected val isMagSwipeCard: Boolean
        get() {
            return mCard != null && mCard!!.isMagSwipe
        }

    protected val isEmvOrContactlessCard: Boolean
        get() {
            return isEmvCard || isContactlessCard
        }

    /**
     * Counts only contact EMV. Contactless EMV is covered separately by isContactlessEmvCard.
     */
    protected val isEmvCard: Boolean
        get() {
            return isContactEmvCard
        }

    protected val isContactEmvCard: Boolean
        get() {
            return mCard != null && mCard!!.isContactEmv
        }

    protected val isContactlessCard: Boolean
        get() {
            return mCard != null && mCard!!.isContactless
        }

    protected val isContactlessEmvCard: Boolean
        get() {
            return mCard != null && mCard!!.isContactlessEmv
        }

    protected val isQuickEmvCard: Boolean
        get() = isEmvCard && mCard != null && mCard!!.isQuickEmv

    protected val isEmvOrContactlessEmvCard: Boolean
        get() = isEmvCard || isContactlessEmvCard

    protected val isSecondScreenSupportedTransaction: Boolean
        get() = isMagSwipeOrEmvOrContactless


    fun areOverlaysVisible(): Boolean {
        return overlayDialogManager.isVisible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeCore()
    }

    /**
     * A blank or unrecognized payMode keeps the current mode. A saleMode key whose value is
     * missing or of the wrong type falls back to SALE rather than keeping the previous mode.
     */
    override fun getCommonIntentValue() {
        super.getCommonIntentValue()
        intent.extras?.let { bundle ->
            bundle.getString("payMode")?.takeIf { it.isNotBlank() }?.let { savedPayMode ->
                val parsedPayMode = savedPayMode.toPayMode()
                if (parsedPayMode != PayMode.UNKNOWN) {
                    currentPaymentMode = parsedPayMode
                }
            }
            if (bundle.containsKey("saleMode")) {
                transactionMode = BundleCompat.getSerializable(
                    bundle,
                    "saleMode",
                    TransactionMode::class.java
                ) ?: TransactionMode.SALE
            }
        }
    }

    /**
     * Tip on screen applies only to credit sales, and only when the general setting asks for it.
     */
    override fun isTipOnScreenRequired(): Boolean =
        generalApi.isTipOnScreenRequired && isSale && isCreditPayMode

    private val isCreditPayMode: Boolean
        get() : Boolean {
            return currentPaymentMode === PayMode.CREDIT
        }

    /**
     * Long-format readers receive toLongFormatString; others receive the plain string of the same
     * amount.
     */
    val transactionAmountForReaderCallback: String
        get() = if (isLongFormatAmountSupportedReader) {
            amountForReader.toLongFormatString()
        } else {
            amountForReader.toPlainString()
        }

    /**
     * In explicit or forced PIN debit, false is passed to CartApi.getTotal. Otherwise the
     * per-checkout service-fee setting decides the argument.
     */
    val amountForReader: Money
        get() {
            val amount = if (isForcePinDebitMode || isPinDebitMode) {
                CartApi.getTotal(false)
            } else {
                CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout)
            }

            return amount
        }

    /**
     * Card fields come from mCard when a card exists. Otherwise they are copied from the incoming
     * intent so they carry across several screens. FLAG_ACTIVITY_FORWARD_RESULT sends the next
     * activity's result to this activity's caller.
     */
    open fun prepareIntent(intent: Intent): Intent {
        val card = mCard
        if (card != null) {
            intent.putExtra("last4", card.lastFour)
            intent.putExtra("rawName", card.rawName)
            intent.putExtra("isQuickEMV", card.isQuickEmv)
            // network and inputType are added only when set, so a receiver reading them can get
            // null.
            if (card.creditCardNetwork != null) {
                intent.putExtra("network", card.creditCardNetwork.name)
            }
            if (card.inputType != null) {
                intent.putExtra("inputType", card.inputType.toString())
            }
        } else if (this.intent.extras != null) {
            // example: Bundle[{rawName=VM GIFT CARD, isQuickEMV=false, last4=0001, network=VISA}]
            this.intent.extras?.let { bundle ->
                val last4 = bundle.getString("last4")
                val rawName = bundle.getString("rawName")
                val network = bundle.getString("network")
                val inputType = bundle.getString("inputType")
                val isQuickEMV = bundle.getBoolean("isQuickEMV", false)
                intent.putExtra("last4", last4)
                intent.putExtra("rawName", rawName)
                intent.putExtra("network", network)
                intent.putExtra("inputType", inputType)
                intent.putExtra("isQuickEMV", isQuickEMV)
            }
        }

        if (authorizedAmount != null) {
            intent.putExtra("authorizedAmount", authorizedAmount.toString())
        }
        intent.putExtra("isSplitTenderTransaction", isSplitTender)
        intent.putExtra("isPartialAuth", isPartialAuth)
        intent.putExtra(EXTRA_TAB_ACTIVE, tabActive)
        intent.putExtra("receipt", receipt)
        // Uses the transaction's id when a transaction exists, else the transactionId field.
        val txnId = transaction?.id ?: transactionId;
        intent.putExtra("transactionId", txnId)
        intent.putExtra("invoiceNumber", invoiceNumber)
        intent.putExtra("transactionUniqueId", transactionUniqueId)
        intent.putExtra("saleMode", transactionMode)

        val extras = this.intent.extras
        // An incoming payMode extra wins over currentPaymentMode. If that extra is present but
        // blank, no payMode is written at all.
        if (extras != null && extras.containsKey("payMode")) {
            val savedPayMode = this.intent.extras?.getString("payMode")
            if (!savedPayMode.isNullOrBlank()) {
                intent.putExtra("payMode", savedPayMode)
            }
        } else if (currentPaymentMode != null) {
            intent.putExtra("payMode", currentPaymentMode.toString())
        }
        intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
        return intent
    }

    protected fun isPinDebitCard(mCard: CreditCard?): Boolean {
        return mCard != null && mCard.isDebit
    }

    /**
     * Only EMV or contactless cards need reader approval. Cash always returns false, even with a
     * card, and so do mag-swipe, keyed, barcode or unknown cards.
     */
    protected fun isTransactionRequiredReaderApproval(payMode: PayMode?, mCard: CreditCard?): Boolean {
        return when {
            payMode == PayMode.CASH -> false
            mCard?.isEmvOrContactless == true -> true
            mCard?.isMagSwipeOrKeyedCardOrBarcode == true -> false
            else -> false
        }
    }

    protected fun isPinDebitMode(): Boolean {
        return isPinDebitMode
    }

    /**
     * Starts PIN entry only in explicit or forced PIN debit on readers that support manual PIN
     * entry. On smart terminals the start runs on the compute dispatcher in lifecycleScope, so it
     * is cancelled if the activity is destroyed. The PIN request is built on the calling thread
     * first.
     */
    protected fun askForPin(mCard: CreditCard?, creditCardProcessingActivity: ICreditCardProcessingActivity) {
        NABLog.d(TAG, "askForPin")
        val readerType = readerHelper.readerFactory
        val pinSupport = isForcePinDebitMode || isPinDebitMode
        if (pinSupport && readerType.isManualPinEntryStartSupported) {
            val pinRequest = this.pinRequestForSale
            if (deviceUtil.isSmartTerminal) {
                lifecycleScope.launch(dispatchers.compute) {
                    readerType.startPinEntry(pinRequest)
                }
            } else {
                readerType.startPinEntry(pinRequest)
            }
        }
    }

    protected fun isTabActive(): Boolean {
        return tabActive
    }

    fun getCreditCard(): CreditCard? {
        return mCard
    }

    protected fun setTabActive(tabActive: Boolean) {
        this.tabActive = tabActive
    }

    protected fun setIsPinDebitMode(isPinDebitMode: Boolean) {
        this.isPinDebitMode = isPinDebitMode
    }

    companion object {
        const val EXTRA_ACTIVE_RECEIPT = "activeReceipt"
        const val EXTRA_TAB_ACTIVE = "isTabActive"
        const val EXTRA_TICKET_ACTIVE = "isTicketActive"
        private val TAG = PACorePaymentActivity::class.java.simpleName
    }

}
