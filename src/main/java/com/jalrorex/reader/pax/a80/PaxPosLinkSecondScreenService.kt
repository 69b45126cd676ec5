/*
 * Implements ISecondScreenService for PosLink-series PAX readers by driving the reader itself
 * instead of drawing a screen. reset stops the reader synchronously, while showCart launches
 * restartReader in readerScope and returns at once. Prompts that return a value answer with
 * Try.Fail(NotImplementedError()), and the Boolean operations log an error and return false.
 */
package com.jalrorex.reader.pax.a80

import android.graphics.Bitmap

import androidx.annotation.StringRes

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.Try
import com.jalrorex.reader.enums.SecondScreenInputType
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.model.ReceiptPromptInfo
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader

import java.io.File
import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * readerScope owns the coroutine started by showCart, so cancelling that scope also cancels a
 * pending restart.
 */
class PaxPosLinkSecondScreenService(
    private val reader: PaxPosLinkSeriesReader,
    private val readerScope: CoroutineScope
): ISecondScreenService {

    override var readerListener: IReaderListener? = null

    /**
     * Reported size is a constant 100 by 100, returned by getters rather than read from the
     * device.
     */
    override val height: Int
        get() = 100

    override val width: Int
        get() = 100

    override var secondScreenCallback: ISecondScreenCallback? = null


    /**
     * Fire-and-forget: the caller gets no Job, so it cannot wait for or observe the restart, and a
     * failure goes to readerScope's exception handling.
     */
    private fun restartReaderInScope() {
        readerScope.launch {
            reader.restartReader()
        }
    }

    override fun reboot() {
    }

    override fun reset() {
        NABLog.d(TAG, "reset ${reader.readerState}")
        // stopReader is called directly here, unlike restartReader in showCart, which goes through
        // readerScope.
        reader.stopReader()
    }

    override fun resetAndCancel() {
    }

    override fun showCart() {
        NABLog.d(TAG, "showCart")
        // Showing the cart restarts the reader, and because the restart is launched, showCart
        // returns before it finishes.
        restartReaderInScope()
    }

    override fun cancel() {
    }

    override suspend fun initScreen() {
    }

    /**
     * Returning false tells the caller the image was not applied, and no exception is thrown.
     */
    override suspend fun setBackgroundImage(bitmap: Bitmap): Boolean {
        NABLog.e(TAG, "setBackgroundImage(): Unsupported!")
        return false
    }

    /**
     * Callers receive a failed Try carrying NotImplementedError instead of a thrown exception, so
     * they must check the result before using the Int.
     */
    override suspend fun showInputOption(
        title: String?,
        message: String?,
        hint: String?,
        prefill: String?,
        buttonText: String?,
        timeoutSeconds: Int
    ): Try<Int> = Try.Fail(NotImplementedError())


    override suspend fun setPhoneNumberText(phoneNumber: String) {
    }

    override suspend fun showProcessing(@StringRes titleRes: Int?, @StringRes messageRes: Int?) {
    }

    override suspend fun showThankYouView(
        title: String?,
        message: String?,
        reference: String?,
        timeoutSeconds: Int
    ) {
    }

    override suspend fun showApprovedView(
        title: String?,
        message: String?,
        reference: String?,
        timeoutSeconds: Int
    ) {
    }

    override suspend fun showDeclineView(
        title: String?,
        message: String?,
        reference: String?,
        timeoutSeconds: Int
    ) {
    }

    override suspend fun showGiftCardBalanceView(
        title: String?,
        message: String?,
        balance: String?,
        timeoutSeconds: Int
    ) {
    }

    override suspend fun showTransactionSummary(
        title: String?,
        subtotal: String?,
        tax: String?,
        total: String?,
        timeoutSeconds: Int
    ) {
    }

    override suspend fun showTransactionSummary(
        title: String?,
        subtotal: String?,
        tax: String?,
        tip: String?,
        total: String?,
        cardBrand: String?,
        cardNumber: String?,
        date: String?,
        timeoutSeconds: Int
    ) {
    }

    /**
     * Same failure pattern as showInputOption, and getSignature, scanQ10BarCode, showDialog and
     * the Q10 choosers below answer the same way.
     */
    override suspend fun getText(
        defaultText: String?,
        inputType: SecondScreenInputType?,
        hint: String?,
        maxLength: Int
    ): Try<String> = Try.Fail(NotImplementedError())

    override suspend fun getSignature(timeoutSeconds: Int): Try<Bitmap> =
        Try.Fail(NotImplementedError())

    override suspend fun scanQ10BarCode(): Try<String> = Try.Fail(NotImplementedError())

    /**
     * The file is never read; the call logs and reports false.
     */
    override suspend fun sendConfigurationFile(file: File): Boolean {
        NABLog.e(TAG, "sendConfigurationFile(): Unsupported!")
        return false
    }

    override suspend fun showContactlessSeePhoneView(amount: String, currency: String) {
    }

    override suspend fun showDialog(
        title: String?,
        message: String?,
        okButtonText: String?,
        okButtonKey: String?,
        cancelButtonText: String?,
        cancelButtonKey: String?,
        timeoutSeconds: Int
    ): Try<Int> = Try.Fail(NotImplementedError())

    override suspend fun showQ10ReceiptTypeChooser(promptInfo: ReceiptPromptInfo): Try<String> = Try.Fail(NotImplementedError())

    override suspend fun showQ10TipChooser(
        baseAmount: Long,
        tipPercent1: Long,
        tipPercent2: Long,
        tipPercent3: Long
    ): Try<String> = Try.Fail(NotImplementedError())

    /**
     * Tip entry is not available on this screen; nothing is shown and no tip is reported.
     */
    override suspend fun getTip(amount: Money?, maxTipAmount: BigDecimal?, timeoutSeconds: Int) {
        // Logged at error level so an attempted tip prompt on this reader shows up in logs.
        NABLog.e(TAG, "getTip(): Unsupported!")
    }

    companion object {
        /**
         * simpleName yields a nullable String, used as the tag by every log call in this class.
         */
        val TAG = PaxPosLinkSecondScreenService::class.simpleName
    }
}
