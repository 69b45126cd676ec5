/*
 * Routes card reader callbacks into checkout. Card reads are dispatched by result and card type to
 * decline handling, reader approval, a refusal dialog for contactless MSD, or online or offline
 * card processing, while status changes drive the reader UI and restarts. Most callbacks move to
 * the UI thread through runOnUiThread or a main-dispatcher coroutine, and reader restarts run on
 * the IO dispatcher. State is shared through fields on the activity, such as mDeclinedCard, the
 * EMV and contactless flags, and the PIN cancellation flag. processCardRead clears mDeclinedCard
 * before the decline path can set it, so the field holds only the card from the latest decline.
 */
package com.jalrorex.ui.sale

import android.content.DialogInterface

import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.R

import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.transaction.util.TransactionUtil
import com.jalrorex.core.handleKsnReaderStatus
import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener

import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every callback reads or changes the CheckoutActivity passed in.
 */
class CheckoutReaderListener(private val activity: CheckoutActivity) : IReaderListener {

    override fun getTransactionAmountForReader(): String {
        return activity.getTransactionAmountForReaderCallback()
    }

    override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {
        // Reads stop here for an unsupported account, before any routing or decline state is
        // touched.
        if (!activity.generalApi.isSupportedAccount) {
            activity.showAccountSetupErrorDialog(activity)
            return
        }

        NABLog.d(CheckoutActivity.TAG, "onCardRead $resultCode")
        activity.apply {
            // Every branch below ends up calling processCardRead; the branches only choose how
            // that call is scheduled.
            val runnable = { processCardRead(this, resultCode, card) }
            when {
                // A debit card read while an active ticket receipt exists goes through
                // readerCallbackCoroutine instead of the fallback path.
                activeTicketReceipt != null && card?.isDebit == true -> {
                    lifecycleScope.launch { readerCallbackCoroutine(runnable) }
                }

                // An approval with no card data runs immediately on the calling thread, without a
                // coroutine.
                resultCode == CardReadResult.APPROVED && card == null -> {
                    runnable()
                }

                else -> {
                    // All other results, including declines, are wrapped by
                    // readerFallbackCoroutine.
                    lifecycleScope.launch { readerFallbackCoroutine(runnable) }
                }
            }
        }
    }

    /**
     * The checks run in order and test the result first, so a DECLINED read that carries card data
     * still takes the decline path. Card type is inspected only for SWIPE_SUCCESS or APPROVED with
     * a card.
     */
    private fun processCardRead(activity: CheckoutActivity, result: CardReadResult, card: CreditCard?) {
        activity.mDeclinedCard = null
        if (!(result == CardReadResult.SWIPE_SUCCESS || result == CardReadResult.APPROVED)) {
            activity.runOnUiThread { handleDeclinedCardResult(result, card, activity) }
        } else if (result == CardReadResult.APPROVED && card == null) {
            if (activity.isOfflineTransaction) {
                activity.handleOfflineTxnApprovalReader(activity.mTransactionResponse, activity.receipt)
            } else {
                activity.handleApprovalFromReader(activity, false, false)
            }
        } else if (card != null && card.isContactlessMSD) {
            activity.showAlertDialog(R.string.unable_to_process, R.string.contactless_msd_not_supported_msg, { dialog, which ->
                onContactlessMsdDismissed(activity, dialog, which)
            })
        } else {
            // With a connection, CardReadHandler processes the card on the main dispatcher;
            // without one, the activity's offline scenario handler decides.
            if (activity.connectivityVerifier.isConnectedToInternet) {
                activity.lifecycleScope.launch(activity.coroutineDispatchers.main) {
                    CardReadHandler(activity, card).run()
                }
            } else {
                activity.runOnUiThread {
                    handleOfflineCardRead(activity, result, card)
                }
            }
        }
    }

    private fun handleDeclinedCardResult(result: CardReadResult, card: CreditCard?, activity: CheckoutActivity) {
        // && binds tighter than ||, so a DECLINED result always stores the card, even a null one,
        // while TERMINATED stores it only when a card exists; CANCEL never does.
        if (result == CardReadResult.DECLINED || result == CardReadResult.TERMINATED && card != null) {
            activity.mDeclinedCard = card
        }

        // Offline transactions finish through the offline decline handler and skip the PIN and
        // result handling below.
        if (activity.isOfflineTransaction) {
            activity.handleOfflineTxnDeclined(activity.mTransactionResponse, activity.receipt)
            return
        }

        // In PIN debit mode the cancel flag is set for every non-success result. CANCEL then ends
        // in handlePinEntryCancelled, and any other result leaves PIN debit mode before
        // handleCardReadResult runs.
        if (activity.isPinDebitMode()) {
            activity.pinEntryCancelledByCustomer = true
            if (result == CardReadResult.CANCEL) {
                activity.pinEntryCancelledByCustomer = true
                activity.handlePinEntryCancelled()
                return
            }
            activity.exitPinDebitMode()
        }
        activity.handleCardReadResult(result)
    }

    /**
     * Closes the dialog, removes transparent views and restarts the reader on the IO dispatcher so
     * another card can be presented.
     */
    private fun onContactlessMsdDismissed(activity: CheckoutActivity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.removeAllTransparentView()
        activity.lifecycleScope.launch(activity.coroutineDispatchers.io) { activity.startReaderCoroutine() }
    }

    private fun handleOfflineCardRead(activity: CheckoutActivity, result: CardReadResult, card: CreditCard?) {
        activity.handleOfflineScenario(result, card)
    }

    override fun onPinKeyEntered(pinAsterisk: String) {
        activity.runOnUiThread {
            onPinKeyEnteredOnUi(activity, pinAsterisk)
        }
    }

    private fun onPinKeyEnteredOnUi(activity: CheckoutActivity, pinAsterisk: String) {
        activity.handlePinKeyEntered(pinAsterisk)
    }

    /**
     * The serial, model and info map are ignored; any info report is treated as the reader being
     * ready.
     */
    override fun onReaderInfoReturned(readerSerial: String?, readerModel: String?, readerInfo: Map<String, String>?) {
        activity.onReaderReady()
    }


    override fun onReaderStatusChanged(status: ReaderStatus?) {
        NABLog.d(CheckoutActivity.TAG, "onReaderStatusChanged $status")
        // Handling moves onto the main dispatcher because the branches show dialogs, snackbars and
        // views.
        activity.lifecycleScope.launch(activity.coroutineDispatchers.main) {
            activity.apply {
                // This runs for every status, including null, before the branch below; statuses
                // without a branch run it again in else.
                onReaderStatusChangeDefault()
                when (status) {
                    ReaderStatus.SWIPER_CONNECTED -> {
                        // In cash payment mode the connected status is ignored.
                        if (!cashPaymentMode) {
                            onReaderConnected()
                        }
                    }
                    ReaderStatus.SWIPER_DISCONNECTED -> {
                        onReaderDisconnected()
                        if (isPreAuth()) showPreAuthLayout()
                    }
                    ReaderStatus.SWIPER_READY -> {
                        onReaderReady()
                        if (isPreAuth()) showPreAuthLayout()
                    }
                    ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                        onReaderCardInserted(activity)
                        startEmvProcess(status, null)
                    }
                    ReaderStatus.SWIPER_STILL_LISTENING -> {
                        lifecycleScope.launch(coroutineDispatchers.io) { StartReaderAfterNfc(activity).run() }
                    }
                    ReaderStatus.SWIPER_NOT_LISTENING -> {
                        onReaderIdle()
                    }
                    // A failed tap shows an error and relaunches NFC reading on IO, passing this
                    // listener so later events come back here.
                    ReaderStatus.SWIPER_TAP_READ_FAILED -> {
                        activity.showSnackBarMessageLong(R.string.error_reading_contactless)
                        lifecycleScope.launch(coroutineDispatchers.io) { StartNfcReader(activity, this@CheckoutReaderListener).run() }
                    }
                    ReaderStatus.TRY_INSERT_CARD -> {
                        onReaderTryInsertCard()
                    }
                    // A timeout or EMV card error clears EMV processing and contactless mode,
                    // unless a remove-card message is still pending.
                    ReaderStatus.SWIPER_CHECKCARD_TIMEOUT, ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR -> {
                        if (!mIsWaitingForRemoveCardMessage) {
                            mAllowEmvProcessing = false
                            mIsContactlessMode = false
                        }

                        if (isSinglePaymentViewMode()) {
                            showEmvErrorView()
                        }
                    }
                    ReaderStatus.SWIPER_TAP_PROCESS_FAILED -> {
                        killDialog()
                        paymentDeclined()
                    }
                    ReaderStatus.REMOVE_CARD -> {
                        showRemoveCardTryAgainSnackBar()
                    }
                    // The remove-card request ends any pending wait and turns off EMV processing
                    // and contactless mode before the view is shown.
                    ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD -> {
                        mIsWaitingForRemoveCardMessage = false
                        mAllowEmvProcessing = false
                        mIsContactlessMode = false
                        showRemoveCardOnEmvProcessingView()
                    }
                    ReaderStatus.SWIPER_NOT_RESPONSIVE -> {
                        showAlertDialog(R.string.reconnect_card_reader)
                    }
                    ReaderStatus.SWIPER_USB_DEVICE_PERMISSION_DENIED -> {
                        activity.showSnackBarMessageLong(R.string.swiper_usb_permission)
                    }
                    ReaderStatus.SWIPER_BATTERY_LOW -> {
                        showAlertDialog(R.string.battery_low_reader_sub_text)
                    }
                    ReaderStatus.READER_SESSION_ESTABLISH_ERROR -> {
                        showAlertDialog(R.string.reader_session_established_error)
                    }
                    // Only in forced PIN debit mode does an unavailable command end the attempt
                    // and stop the reader.
                    ReaderStatus.READER_CMD_NOT_AVAILABLE -> {
                        if (isForcePinDebitMode()) {
                            showSnackBarMessageLong(R.string.pin_error_terminated)
                            lifecycleScope.launch(coroutineDispatchers.io) { stopReaderCoroutine(activity) }
                        }
                    }
                    ReaderStatus.READER_STATUS_ERROR -> {
                        onReaderError()
                    }
                    ReaderStatus.READER_TAP_PLEASE_SEE_PHONE -> {
                        showContactlessError(R.string.please_see_phone)
                        lifecycleScope.launch(coroutineDispatchers.io) { StartNfcWithAmount(activity, this@CheckoutReaderListener).run() }
                    }
                    // All three KSN statuses go to one shared handler.
                    ReaderStatus.READER_BAD_KSN, ReaderStatus.READER_KSN_FIXED, ReaderStatus.READER_KSN_FIX_FAILED -> {
                        handleKsnReaderStatus(status)
                    }
                    else -> {
                        onReaderStatusChangeDefault()
                    }
                }
            }
        }
    }

    override fun onRequestPinEntry() {
        activity.runOnUiThread {
            onPinEntryRequestOnUi(activity)
        }
    }

    private fun onPinEntryRequestOnUi(activity: CheckoutActivity) {
        activity.handlePinEntryRequest()
    }

    /**
     * Called directly, without moving to the UI thread, unlike the PIN callbacks.
     */
    override fun onRequestSelectApplication(list: List<String>?) {
        activity.showOrSelectEMVApplication(activity, list)
    }

    override fun onReturnPinEntryResult(result: PinEntryResult?, map: Map<String, String>?) {
        activity.runOnUiThread {
            onPinEntryResultOnUi(activity, result, map)
        }
    }

    private fun onPinEntryResultOnUi(activity: CheckoutActivity, result: PinEntryResult?, map: Map<String, String>?) {
        activity.checkPinEntryResult(result, map, activity)
    }

    override fun onReversalData() {
        NABLog.d(CheckoutActivity.TAG, "onReversalData")
        // A reversal starts only for a credit card receipt transaction whose stored response code
        // counts as approved. The flag is set before ReversalProcessor runs on IO.
        if (activity.transaction is ReceiptCreditCardTransaction && TransactionUtil.isTransactionApproved(activity.mResponseCode)) {
            activity.mIsReversalTransaction = true
            activity.lifecycleScope.launch(activity.coroutineDispatchers.io) {
                ReversalProcessor(activity).run()
            }
        }
    }

    override fun onNoDeviceDetected() {
    }
}
