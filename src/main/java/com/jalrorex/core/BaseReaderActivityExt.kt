package com.jalrorex.core

import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.NabException
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.util.toSwipeData
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.time.tryExpirationDateFormat
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.CreditCardPaymentMethodData
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.transaction.usecases.PerformSale
import com.jalrorex.domain.util.Try
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get

/**
 * The payment steps of [BaseReaderActivity] that run as coroutines (ticket update, gift card load,
 * kitchen printing), and its reader status handling. Kotlin calls them on the activity; this
 * object gives them the activity as first argument, for Java and for the callers that name it.
 */
object BaseReaderActivityExt {
    /**
     * Tag for the gift card load failure log below.
     */
    const val TAG = "BaseReaderActivityExt"

    @JvmStatic
    fun handleKsnReaderStatus(activity: BaseReaderActivity, status: ReaderStatus?) = activity.handleKsnReaderStatus(status)

    @JvmStatic
    fun printReceiptWithAssociatedCategoryPrinter(activity: BaseReaderActivity, receipt: Receipt?): Job =
        activity.printReceiptWithAssociatedCategoryPrinter(receipt)

    @JvmStatic
    fun handleLoadGiftCardRequest(activity: BaseReaderActivity, card: CreditCard): Job = activity.handleLoadGiftCardRequest(card)

    @JvmStatic
    fun validateKeyedEntryAndProcessTxn(
        activity: BaseReaderActivity,
        callBack: TaskCallBackWithResponse?,
        cardNumber: String?,
        expDate: String?,
        ccValue: String?,
        street: String?,
        zip: String?,
    ) = activity.validateKeyedEntryAndProcessTxn(callBack, cardNumber, expDate, ccValue, street, zip)
}

/**
 * Reader key (KSN) events: a bad key is being fixed (progress), fixed (message), or could not be
 * fixed (alert).
 */
fun BaseReaderActivity.handleKsnReaderStatus(status: ReaderStatus?) {
    // A null status and every status other than the three KSN ones do nothing.
    when (status) {
        ReaderStatus.READER_BAD_KSN -> showProgressDialog(getString(R.string.card_reader_keys_being_fixed))
        ReaderStatus.READER_KSN_FIXED -> {
            // Closes the progress dialog that READER_BAD_KSN opened before the result is shown.
            dialogCreator.dismissCurrentDialog()
            showSnackBarMessageLong(R.string.card_reader_keys_fixed)
        }
        ReaderStatus.READER_KSN_FIX_FAILED -> {
            dialogCreator.dismissCurrentDialog()
            showAlertDialog(R.string.card_reader_keys_fix_failed)
        }
        else -> Unit
    }
}

/** Lets the barcode scanner go when the screen no longer uses it. */
fun BaseReaderActivity.releaseBarcodeScanner(barcodeScannerApi: BarcodeScannerApi): Job = lifecycleScope.launch {
    // Runs in the activity's lifecycleScope, so it is cancelled if the activity is destroyed
    // first.
    barcodeScannerApi.releaseBarcodeScanner()
}

/** Saves the cart into the open ticket in the background; the result is shown as a snack bar. */
fun BaseReaderActivity.updateActiveTicketAsync(receipt: Receipt?): Job = lifecycleScope.launch {
    // With no receipt, no dialog is shown and nothing is saved.
    if (receipt == null) return@launch
    showProgressDialog(getString(R.string.update_ticket))
    // The cart is saved into the receipt before the update task runs with it, both off the main
    // thread.
    val response = withContext(dispatchers.io) {
        saleService.saveCartToCurrentReceipt(receipt, true)
        ActiveReceiptUpdateTask(this@updateActiveTicketAsync, receipt).run()
    }
    // The progress dialog is closed whatever the outcome.
    dialogCreator.dismissCurrentDialog()
    // A null response, an exception or a non-empty error message all count as a failed update.
    val updated = response != null && response.exception == null && response.errorMessage.isNullOrEmpty()
    showSnackBarMessageShort(if (updated) R.string.ticket_updated else R.string.ticket_update_error)
}

/** Prints the kitchen copies of [receipt] on the printers of its items' categories. */
fun BaseReaderActivity.printReceiptWithAssociatedCategoryPrinter(receipt: Receipt?): Job = lifecycleScope.launch {
    // A null receipt prints nothing.
    if (receipt != null) printReceiptWithAssociatedCategoryPrinter(receipt, false)
}

/**
 * Loads the gift cards of the cart, paid with [card], through the sale API: processing overlay,
 * then the approved screens or the declined overlay.
 */
fun BaseReaderActivity.handleLoadGiftCardRequest(card: CreditCard): Job = lifecycleScope.launch {
    val paymentData = CreditCardPaymentMethodData(TransactionType.CC_SALE, card.toCardPaymentData())
    // The processing overlay is shown before the cart is read and the sale is sent.
    ShowProcessingCoroutine(paymentData, this@handleLoadGiftCardRequest, card).invoke()
    // amount and totalAmount both take the cart total; tipAmount is null when no tip is selected.
    val cart = CartData(
        amount = CartApi.getTotal().toBigDecimal(),
        subtotalAmount = CartApi.getSubtotal().toBigDecimal(),
        taxAmount = CartApi.getTax().toBigDecimal(),
        tipAmount = selectedTipAmount?.toBigDecimal(),
        totalAmount = CartApi.getTotal().toBigDecimal(),
        totalDiscountAmount = CartApi.getCartLevelDiscountTotal().toBigDecimal(),
        giftCardsToLoad = CartApi.getGiftCardsToLoad(),
    )
    // The sale runs on the IO dispatcher; its result is handled back in the launching context.
    val result = withContext(dispatchers.io) {
        get<PerformSale>().run(PerformSale.TransactionSaleParams(paymentData, cart))
    }
    when (result) {
        is Try.Success -> MakeRequestCoroutine(result.data, paymentData, this@handleLoadGiftCardRequest, card).invoke()
        is Try.Fail -> {
            // The throwable is logged before the declined overlay replaces the processing one.
            NABLog.e(BaseReaderActivityExt.TAG, "Gift card load failed", result.throwable)
            ShowDeclinedCoroutine(this@handleLoadGiftCardRequest).invoke()
        }
    }
}

/** The card's details for the sale API. */
private fun CreditCard.toCardPaymentData() = CardPaymentData(
    inputType = inputType,
    creditCardNetwork = creditCardNetwork,
    last4 = lastFour,
    keyedCardNumber = if (isKeyed) fullPan else null,
    expirationDate = tryExpirationDateFormat(expirationDate),
    avsStreet = billingStreet,
    avsZipCode = zip,
    cvv = cvv,
    swipeData = if (!isKeyed) toSwipeData() else null,
)

/**
 * Validates a keyed card (number, expiry, zip, street, CVV) and, when it is valid, pays with it;
 * otherwise says what is wrong and closes the processing overlay. The task reports to [callBack].
 */
fun BaseReaderActivity.validateKeyedEntryAndProcessTxn(
    callBack: TaskCallBackWithResponse?,
    cardNumber: String?,
    expDate: String?,
    ccValue: String?,
    street: String?,
    zip: String?,
) {
    // Null inputs become empty strings. A NabException means the entry is invalid, and no payment
    // starts.
    val card = try {
        saleService.newCreditCard(cardNumber.orEmpty(), expDate.orEmpty(), zip.orEmpty(), street.orEmpty(), ccValue.orEmpty(), true)
    } catch (e: NabException) {
        removeAllTransparentView()
        showAlertDialog(getString(R.string.unable_to_process), e.message, null)
        return
    }
    // A null callback keeps the previous mCallBack.
    callBack?.let { mCallBack = it }
    // Set before processing starts, so the payment runs in credit mode.
    mCurrentPaymentMode = PayMode.CREDIT
    // A split tender part goes through its screen's card step (its own amount, on the split's
    // receipt); the other screens take the card in their keyed step (issue credit: a refund).
    if (isSplitTender) startCreditCardProcessing(card) else startCreditCardProcessingKeyed(this as? ICreditCardProcessingActivity, card, false)
}
