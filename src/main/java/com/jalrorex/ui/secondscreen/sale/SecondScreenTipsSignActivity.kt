/*
 * Runs tip selection and signature capture on a second screen attached to the reader, on top of
 * the tip and signature handling inherited from TipsWithSignatureActivity. On resume it registers
 * itself as the second-screen listener and asks for a tip first, or for a signature once tips are
 * settled. On pause it unregisters and cancels the pending request. Device callbacks for tips,
 * custom amounts, signatures and task results are handled in lifecycleScope coroutines, and each
 * settled tip is followed by a delayed signature prompt. Callbacks unrelated to tips or signatures
 * are passed on to SecondScreenCallbacks together with this activity.
 */
package com.jalrorex.ui.secondscreen.sale

import android.graphics.Bitmap
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.panywhere.presentation.databinding.ActivitySecondScreenTipsSignatureBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.SecondScreenCallbacks
import com.jalrorex.ui.sale.TipsWithSignatureActivity

import java.math.BigDecimal
import java.util.Hashtable

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SecondScreenTipsSignActivity :
    TipsWithSignatureActivity(), ISecondScreenCallback {

    override val binding: ActivitySecondScreenTipsSignatureBinding by viewBinding {
        ActivitySecondScreenTipsSignatureBinding.inflate(layoutInflater)
    }

    override fun onBarCodeScanned(barcodeData: String?) {
        SecondScreenCallbacks.notifyBarCodeScanned(this, barcodeData)
    }

    /**
     * IDs 1 to 3 apply the matching preset tip and then queue the signature prompt. ID 4 records
     * the other-tip action and asks the second screen for a custom amount, so no signature is
     * requested yet. Any other ID only clears the transparent overlays.
     */
    override fun onButtonClicked(buttonID: Int) {
        NABLog.d(TAG, "onButtonClicked $buttonID")
        lifecycleScope.launch {
            removeAllTransparentView()
            when (buttonID) {
                TIP_ONE_BUTTON -> {
                    onTipsOneSelected()
                    promptForSignatureAfterDelay()
                }

                TIP_TWO_BUTTON -> {
                    onTipsTwoSelected()
                    promptForSignatureAfterDelay()
                }

                TIP_THREE_BUTTON -> {
                    onTipsThreeSelected()
                    promptForSignatureAfterDelay()
                }

                OTHER_TIP_BUTTON -> {
                    appendMappedUserAction(UserActions.ACTION_SELECT_OTHER_TIP)
                    promptForCustomTipsOnSecondScreen()
                }
            }
        }
    }

    override fun onCheckboxSelected(checkBoxValues: BooleanArray) {
        SecondScreenCallbacks.notifyCheckboxSelected(this, checkBoxValues)
    }

    /**
     * Routes the finished task to one handler: dialog and tip tasks go to onTipsTaskResult, text
     * entry goes to onTextTaskResult, and signature goes to onSignatureTaskResult. At most one
     * branch runs. A task matching none of them, or one for which the check returns false, is
     * ignored.
     */
    override fun onComplete(secondScreenTask: SecondScreenTask, responseCode: ResponseCode, responseText: String?) {
        NABLog.d(TAG, "onComplete - task: $secondScreenTask responseCode: $responseCode responseText: $responseText")
        lifecycleScope.launch {
            if (isSecondScreenTaskNotSuccessful(secondScreenTask, SecondScreenTask.SHOW_DIALOG, responseCode) ||
                isSecondScreenTaskNotSuccessful(secondScreenTask, SecondScreenTask.GET_TIP, responseCode)
            ) {
                onTipsTaskResult(responseCode)
            } else if (isSecondScreenTaskNotSuccessful(secondScreenTask, SecondScreenTask.GET_TEXT, responseCode)) {
                onTextTaskResult(responseCode)
            } else if (isSecondScreenTaskNotSuccessful(secondScreenTask, SecondScreenTask.GET_SIGNATURE, responseCode)) {
                onSignatureTaskResult()
            }
        }
    }

    override fun onImageSet() {
        SecondScreenCallbacks.notifyImageSet(this)
    }

    /**
     * Null or blank input does nothing. Otherwise the value is converted through
     * Money.getDecimalStringFromLongFormat and applied as a custom tip with isPercent cleared.
     * BigDecimal throws NumberFormatException if the converted string is not a valid number.
     */
    override fun onInputComplete(inputValue: String?) {
        NABLog.d(TAG, "onInputComplete $inputValue")
        lifecycleScope.launch {
            if (!inputValue.isNullOrBlank()) {
                isPercent = false
                val decimalString = Money.getDecimalStringFromLongFormat(inputValue)
                val bdAmount = BigDecimal(decimalString)
                onCustomTipsSelected(bdAmount)
                closeAllModalView()
                promptForSignatureAfterDelay()
            }
        }
    }

    /**
     * The listener is removed before super.onPause, so device callbacks stop reaching the activity
     * once it leaves the foreground. This happens only when a second screen is available.
     */
    override fun onPause() {
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(null)
            cancelSecondScreenRequest()
        }
        super.onPause()
    }

    override fun onPinEntered(pinData: Hashtable<String, String>?) {
        SecondScreenCallbacks.notifyPinEntered(this, pinData)
    }

    override fun onRadioSelected(radioIndex: Int) {
        SecondScreenCallbacks.notifyRadioSelected(this, radioIndex)
    }

    override fun onReceiptTypeSelected(noReceipt: Boolean, merchantCheckbox: Boolean, customerCheckbox: Boolean) {
        SecondScreenCallbacks.notifyReceiptTypeSelected(this, noReceipt, merchantCheckbox, customerCheckbox)
    }

    /**
     * Tips are skipped when already chosen or when the sale is a partial authorization. If tips
     * are settled and a signature already exists, nothing is prompted.
     */
    override fun onResume() {
        super.onResume()
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(this)
            if (!isTipsSelected && !isPartialAuth) {
                promptForTipsOnSecondScreen()
            } else if (!isSigned()) {
                promptForSignatureOnSecondScreen()
            }
        }
    }

    /**
     * A null bitmap returns without closing any modal. afterSignatureDraw runs only if the view
     * reports a signature, but proceedWithTipsSignature runs either way.
     */
    override fun onSignatureComplete(bitmap: Bitmap?) {
        NABLog.d(TAG, "onSignatureComplete")
        if (bitmap == null) {
            return
        }
        lifecycleScope.launch {
            closeAllModalView()
            signatureView?.setBitmap(bitmap)
            signatureView?.setIsCenterDraw(true)
            signatureView?.invalidate()
            if (signatureView?.isSigned == true) {
                afterSignatureDraw()
            }
            proceedWithTipsSignature()
        }
    }

    /**
     * Runs on the caller's thread, not in lifecycleScope. isTipsSelected is set first, so a later
     * onResume goes to the signature prompt instead of asking for tips again.
     */
    override fun onTipSelected(button: Int, tipAmount: BigDecimal) {
        NABLog.d(TAG, "onTipSelected button = $button amount = $tipAmount")
        removeAllTransparentView()
        isTipsSelected = true

        // -1 marks a custom amount entered on the second screen
        if (button == -1) {
            appendMappedUserAction(UserActions.ACTION_SELECT_OTHER_TIP)
            isPercent = false
            onCustomTipsSelected(tipAmount)
            closeAllModalView()
            promptForSignatureAfterDelay()
        } else {
            onButtonClicked(button)
        }
    }



    override fun setUpCommonListeners() {
        super.setUpCommonListeners()
        binding.promptTips.setOnClickListener { onPromptTipsClick(it) }
        binding.promptSignature.setOnClickListener { onPromptSignatureClick(it) }
    }

    /**
     * Hiding the tips prompt on partial authorization matches onResume, which also skips the tip
     * request in that case.
     */
    override fun setUpViews() {
        super.setUpViews()
        if (isPartialAuth) {
            binding.promptTips.visibility = View.GONE
        }
    }



    /**
     * Runs as its own coroutine, so the caller returns at once and the signature request goes out
     * 250 ms later.
     */
    private fun promptForSignatureAfterDelay() {
        lifecycleScope.launch {
            delay(PROMPT_DELAY_MS)
            promptForSignatureOnSecondScreen()
        }
    }

    /**
     * Cancelling custom-amount entry sends the customer back to the tip choices. Other codes only
     * close the modals.
     */
    private fun onTextTaskResult(responseCode: ResponseCode) {
        closeAllModalView()
        if (responseCode == ResponseCode.CANCEL) {
            promptForTipsOnSecondScreen()
        }
    }

    private fun onSignatureTaskResult() {
        closeAllModalView()
    }

    /**
     * Cancelling the tip prompt counts as choosing no tip, and the flow moves on to the signature.
     */
    private fun onTipsTaskResult(responseCode: ResponseCode) {
        closeAllModalView()
        if (responseCode == ResponseCode.CANCEL) {
            onTipsNoneSelected()
            promptForSignatureAfterDelay()
        }
    }



    private fun onPromptTipsClick(view: View) {
        promptForTipsOnSecondScreen()
    }

    private fun onPromptSignatureClick(view: View) {
        promptForSignatureOnSecondScreen()
    }

    companion object {

        private val TAG: String = SecondScreenTipsSignActivity::class.java.simpleName

        private const val PROMPT_DELAY_MS: Long = 250

        /**
         * These IDs are compared against the button value that onButtonClicked receives, including
         * the one passed through from onTipSelected.
         */
        private const val TIP_ONE_BUTTON = 1
        private const val TIP_TWO_BUTTON = 2
        private const val TIP_THREE_BUTTON = 3
        private const val OTHER_TIP_BUTTON = 4
    }
}
