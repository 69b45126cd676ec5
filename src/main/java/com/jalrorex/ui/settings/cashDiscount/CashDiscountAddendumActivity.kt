/*
 * Shows the cash discount addendum and records the merchant's acceptance. The button opens an
 * agreement dialog, and choosing agree dismisses it, marks the agreement accepted through
 * settingsApi and closes the screen. Leaving through the toolbar closes without recording
 * anything.
 */
package com.jalrorex.ui.settings.cashDiscount

import android.content.DialogInterface

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityCashdiscountAddendumBinding

import com.jalrorex.core.BaseActivity
import com.jalrorex.presentation.util.viewBinding

class CashDiscountAddendumActivity : BaseActivity() {

    val binding by viewBinding { ActivityCashdiscountAddendumBinding.inflate(layoutInflater) }

    override fun onCreateActions() {
        setContentView(binding.root)

        setupToolbar()

        binding.agreeAddendumButton.setOnClickListener {
            showAgreementDialog()
        }
    }

    private fun showAgreementDialog() {
        // Only the agree choice gets an action here; it hands the dialog to acceptAgreement.
        showAlertDialog(
            getString(R.string.addendum),
            getString(R.string.addendum_cd_note),
            getString(R.string.agree),
            getString(R.string.cancel),
            false,
            { dialogInterface, _ -> acceptAgreement(dialogInterface) },
            null)
    }

    private fun acceptAgreement(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()

        // The flag is set before finish(), so accepting always records it before the screen goes
        // away.
        settingsApi.setCashDiscountAgreementAccepted(true)

        finish()
    }

    private fun setupToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)

        toolbar.setNavigationIcon(R.drawable.back_darkblue)
        toolbar.setNavigationOnClickListener {
            closeOnNavigation()
        }
    }

    /**
     * Back navigation leaves the acceptance flag untouched.
     */
    private fun closeOnNavigation() {
        finish()
    }
}
