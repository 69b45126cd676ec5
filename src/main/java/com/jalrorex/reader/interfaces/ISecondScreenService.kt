/*
 * Declares the suspending calls a second-screen implementation provides on top of
 * SecondScreenUpdater. Most views take nullable text lines and a timeout in seconds. Prompts
 * return their answer wrapped in Try: a chosen index as Int, entered text as String, or a
 * signature as Bitmap. Setup calls such as the background image and the configuration file report
 * success as a Boolean, while reboot, reset and cancel are plain non-suspending calls. The
 * callback and listener are held as mutable nullable properties.
 */
package com.jalrorex.reader.interfaces

import android.graphics.Bitmap

import androidx.annotation.StringRes

import com.jalrorex.data.interfaces.SecondScreenUpdater
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.Try
import com.jalrorex.reader.enums.SecondScreenInputType
import com.jalrorex.reader.model.ReceiptPromptInfo

import java.io.File
import java.math.BigDecimal

interface ISecondScreenService : SecondScreenUpdater {

	suspend fun setBackgroundImage(bitmap: Bitmap): Boolean

	suspend fun setPhoneNumberText(phoneNumber: String)

	suspend fun showApprovedView(line1: String?, line2: String?, line3: String?, timeoutSeconds: Int)

	/**
	 * Each of the three button texts may be null, and the answer comes back as an Int inside Try.
	 */
	suspend fun showInputOption(
		title: String?,
		message: String?,
		button1Text: String?,
		button2Text: String?,
		button3Text: String?,
		timeoutSeconds: Int,
	): Try<Int>

	suspend fun showProcessing(@StringRes titleRes: Int?, @StringRes messageRes: Int?)

	suspend fun showThankYouView(line1: String?, line2: String?, line3: String?, timeoutSeconds: Int)

	suspend fun showDeclineView(line1: String?, line2: String?, line3: String?, timeoutSeconds: Int)

	/**
	 * This overload and the next differ only in the number of lines, four or eight, so a call
	 * passing four lines resolves to this one.
	 */
	suspend fun showTransactionSummary(
		line1: String?,
		line2: String?,
		line3: String?,
		line4: String?,
		timeoutSeconds: Int,
	)

	suspend fun showTransactionSummary(
		line1: String?,
		line2: String?,
		line3: String?,
		line4: String?,
		line5: String?,
		line6: String?,
		line7: String?,
		line8: String?,
		timeoutSeconds: Int,
	)

	suspend fun showGiftCardBalanceView(line1: String?, line2: String?, line3: String?, timeoutSeconds: Int)

	/**
	 * The base amount and the three preset tips are whole Long values, and the answer comes back
	 * as a String inside Try.
	 */
	suspend fun showQ10TipChooser(baseTransAmt: Long, tipAmount1: Long, tipAmount2: Long, tipAmount3: Long): Try<String>

	/**
	 * Asks the customer for a tip on [amount]; no preset offered exceeds [maxTipAmount] when one is
	 * given. The choice comes back through ISecondScreenCallback.onTipSelected (index -1 for a
	 * custom amount).
	 */
	suspend fun getTip(amount: Money?, maxTipAmount: BigDecimal?, timeoutSeconds: Int)

	/**
	 * A success here may itself carry null, because the result type is Try<String?>.
	 */
	suspend fun showQ10ReceiptTypeChooser(info: ReceiptPromptInfo): Try<String?>

	suspend fun showDialog(
		line1: String?,
		line2: String?,
		line3: String?,
		line4: String?,
		line5: String?,
		line6: String?,
		timeoutSeconds: Int,
	): Try<Int>

	/* For signature screen... */
	suspend fun getSignature(timeOutSeconds: Int): Try<Bitmap>

	/* For getting any message from customer. */
	suspend fun getText(message: String?, inputType: SecondScreenInputType?, hint: String?, timeOutSeconds: Int): Try<String>

	/* For scanning barcodes. */
	suspend fun scanQ10BarCode(): Try<String>

	suspend fun sendConfigurationFile(file: File): Boolean

	suspend fun showContactlessSeePhoneView(line1: String, line2: String)

	suspend fun initScreen()

	val width: Int

	val height: Int

	/**
	 * reboot, resetAndCancel and cancel do not suspend, so they can be called outside a coroutine.
	 */
	fun reboot()
	fun resetAndCancel()
	fun cancel()

	/**
	 * Setting null detaches the callback; reading it can then give null.
	 */
	var secondScreenCallback: ISecondScreenCallback?
	var readerListener: IReaderListener?
}
