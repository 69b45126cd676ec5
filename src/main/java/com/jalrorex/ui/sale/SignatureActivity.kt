/*
 * Signature-only step of a sale, built on the shared tips/signature base activity with onlySign
 * switched on. During creation it may take the transaction from a pre-auth receipt, then inflates
 * its layout, styles the views and attaches the shared listeners. While a signature is processed
 * it shows one of two dialog kinds, and it dismisses both kinds when paused.
 */
package com.jalrorex.ui.sale

import android.os.Bundle
import android.view.View

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySignatureBinding

import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.paengine.interfaces.ISignatureActivity
import com.jalrorex.ui.tipssignature.BaseTipsSignActivity

class SignatureActivity : BaseTipsSignActivity(), ISignatureActivity, View.OnClickListener {

    private val binding: ActivitySignatureBinding by viewBinding { ActivitySignatureBinding.inflate(layoutInflater) }

    private fun setUpSignatureViews() {
        setUpCommonViews()
        binding.signatureTitle.typeface = mRalewayExtraBoldFont
        totalAmountTV.typeface = mRalewayExtraBoldFont
        // When a signature is required, Continue starts disabled; otherwise it keeps the state the
        // common setup gave it.
        if (isSignatureRequired()) {
            continueButton.isEnabled = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so anything the base class runs during creation already sees
        // a sign-only screen.
        onlySign = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActions() {
        super.onCreateActions()
        // The receipt fallback runs only when the intent has extras and no transaction was already
        // set.
        if (intent.extras != null) {
            if (transaction == null) {
                // A pre-auth receipt carries its transaction as the first credit card transaction
                if (isPreAuthReceipt(receipt)) {
                    // A null or empty list leaves transaction null.
                    transaction = receipt?.creditCardTransactions?.firstOrNull()
                }
            }
        }
        // The layout is attached before the view setup below, which styles and configures its
        // views.
        setContentView(binding.root)
        // Clears the window background so only the layout draws behind the content.
        window.setBackgroundDrawable(null)
        setUpSignatureViews()
        setUpCommonListeners()
    }

    override fun onPause() {
        // Both dialog mechanisms are dismissed so neither outlives the paused screen.
        killDialog()
        dialogCreator.dismissCurrentDialog()
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        updateHeader()
    }

    override fun showDialog() {
        // An EMV sale with no tab active gets the processing overlay, and quick EMV drops the
        // do-not-remove-card subtitle; every other case gets a plain progress dialog with the same
        // title.
        if (isEmvTransaction() && !mIsTabActive) {
            val dialogConfig = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                .titleRes(R.string.processing_signature)
                .subtitleRes(if (isQuickEmv) null else R.string.emv_do_not_remove_card)
                .build(resources)
            overlayDialogManager.showOverlayDialog(dialogConfig)
        } else {
            dialogCreator.showProgressDialog(
                context,
                getString(R.string.processing_signature)
            )
        }
    }
}
