/*
 * Runs the signature step of a sale on a customer-facing second screen. On each resume the
 * activity becomes the reader's second-screen listener and asks that screen for a signature. The
 * signed bitmap comes back through onSignatureComplete, is drawn into signatureView, and the tips
 * and signature flow continues. Other second-screen callbacks are forwarded to
 * SecondScreenCallbacks, and a failed signature task closes any open modal views. The listener is
 * cleared again on pause.
 */
package com.jalrorex.ui.secondscreen.sale

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySecondScreenSignatureBinding
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.paengine.interfaces.ISignatureActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.SecondScreenCallbacks
import com.jalrorex.ui.tipssignature.BaseTipsSignActivity
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Hashtable

class SecondScreenSignatureActivity : BaseTipsSignActivity(), View.OnClickListener,
    ISecondScreenCallback, ISignatureActivity {
    companion object {
        private val TAG = SecondScreenSignatureActivity::class.java.simpleName
    }

    private val bindingDelegate = viewBinding {
        ActivitySecondScreenSignatureBinding.inflate(layoutInflater)
    }
    val binding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {

        // The flag is set before super.onCreate so it is already in place while the base class
        // creates the screen.
        onlySign = true
        super.onCreate(savedInstanceState)

    }

    override fun onCreateActions() {
        super.onCreateActions()

        if (intent.extras != null) {
            // With no transaction passed in, a pre-auth receipt supplies its first credit card
            // transaction instead; the transaction stays null when the receipt has no list or an
            // empty one.
            if (transaction == null && isPreAuthReceipt(receipt)) {
                val preAuthTransaction =
                    if (receipt != null && receipt!!.getCreditCardTransactions() != null) {
                        receipt!!.getCreditCardTransactions().firstOrNull()
                    } else {
                        null
                    }

                transaction = preAuthTransaction
            }
        }
        setContentView(binding.getRoot())

        window.setBackgroundDrawable(null)

        setUpViews()
        setUpListeners()
    }

    private fun setUpViews() {
        setUpCommonViews()

        binding.signatureTitle.setTypeface(mRalewayExtraBoldFont)
        totalAmountTV.setTypeface(mRalewayExtraBoldFont)

        if (isSignatureRequired()) {
            continueButton.setEnabled(false)
        }
    }

    private fun setUpListeners() {
        setUpCommonListeners()

        // Lets the user send the signature request to the second screen again on demand.
        binding.promptSignature.setOnClickListener { promptForSignatureOnSecondScreen() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        updateHeader()
    }

    override fun onResume() {
        super.onResume()

        // Registration and the prompt happen on every resume, but only while a second screen is
        // available; onPause clears the listener again, so callbacks stop while the activity is
        // not in front.
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(this)
            promptForSignatureOnSecondScreen()
        }
    }

    override fun onPause() {
        killDialog()

        readerHelper.setSecondScreenListener(null)
        super.onPause()
    }

    override fun showDialog() {
        // EMV transactions show the processing message as an overlay dialog. The early return
        // keeps them from also getting the plain progress dialog that every other transaction
        // uses.
        if (isEmvTransaction()) {
            val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                .titleRes(R.string.processing_signature)
                .build(resources)

            overlayDialogManager.showOverlayDialog(config)
            return
        }

        dialogCreator.showProgressDialog(context, getString(R.string.processing_signature))
    }

    override fun onSignatureComplete(bitmap: Bitmap?) {
        NABLog.d(TAG, "onSignatureComplete")
        // A null bitmap is ignored and nothing on the screen changes.
        if (bitmap == null) return

        // The work runs in lifecycleScope, which uses the main thread by default, so view updates
        // are allowed here and the job is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            closeAllModalView()

            signatureView?.bitmap = bitmap
            signatureView?.setIsCenterDraw(true)
            signatureView?.invalidate()
            // afterSignatureDraw runs only when the view reports a signature, but
            // proceedWithTipsSignature is called either way.
            if (signatureView?.isSigned == true) {
                afterSignatureDraw()
            }

            proceedWithTipsSignature()
        }
    }

    override fun onBarCodeScanned(barcode: String?) {
        // Each of the remaining second-screen callbacks is passed unchanged to
        // SecondScreenCallbacks, with this activity as the source.
        SecondScreenCallbacks.notifyBarCodeScanned(this, barcode)
    }

    override fun onPinEntered(pin: Hashtable<String, String>?) {
        SecondScreenCallbacks.notifyPinEntered(this, pin)
    }

    override fun onButtonClicked(buttonIndex: Int) {
        SecondScreenCallbacks.notifyButtonClicked(this, buttonIndex)
    }

    override fun onReceiptTypeSelected(
        customerRequested: Boolean,
        merchantRequested: Boolean,
        skipSignature: Boolean
    ) {
        SecondScreenCallbacks.notifyReceiptTypeSelected(
            this,
            customerRequested,
            merchantRequested,
            skipSignature
        )
    }

    override fun onInputComplete(input: String?) {
        SecondScreenCallbacks.notifyInputComplete(this, input)
    }

    override fun onRadioSelected(selectedIndex: Int) {
        SecondScreenCallbacks.notifyRadioSelected(this, selectedIndex)
    }

    override fun onCheckboxSelected(selected: BooleanArray?) {
        SecondScreenCallbacks.notifyCheckboxSelected(this, selected)
    }

    override fun onTipSelected(index: Int, amount: BigDecimal?) {
        SecondScreenCallbacks.notifyTipSelected(this, index, amount)
    }

    override fun onImageSet() {
        SecondScreenCallbacks.notifyImageSet(this)
    }

    override fun onComplete(
        task: SecondScreenTask,
        responseCode: ResponseCode,
        data: String?
    ) {
        NABLog.d(TAG, "onComplete - task: $task responseCode: $responseCode responseText: $data")
        // A failed signature request closes the modal views
        when (task) {
            // Only a non-OK GET_SIGNATURE result acts here; OK results and every other task are
            // ignored.
            SecondScreenTask.GET_SIGNATURE -> {
                when (responseCode) {
                    ResponseCode.OK -> {}
                    else -> {
                        lifecycleScope.launch {
                            closeAllModalView()
                        }
                    }
                }
            }

            else -> {}
        }
    }
}
