/*
 * Shows and edits the cash discount settings and the edge program enrollment, with the view model
 * as the source of truth. onCreateActions inflates the layout, puts every control in a disabled or
 * hidden starting state and attaches listeners. It then collects the view model's uiState whenever
 * the activity is resumed. Toggles and clicks forward to view model calls, and the resulting state
 * flows back through uiStateCollector, which also runs one-time actions such as finishing, showing
 * dialogs or opening the terms screen. onResume rebuilds the edge program views from view model
 * properties before collection restarts.
 */
package com.jalrorex.ui.settings.cashDiscount

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityCashDiscountBinding
import com.jalrorex.api.Vault
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.presentation.util.ActivityViewBindingProperty
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.cash.discount.CashDiscountViewModel
import com.jalrorex.presentation.views.webview.WebActivity
import com.jalrorex.ui.settings.edge.EdgeTermsActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class CashDiscountActivity : BaseActivity() {
    companion object {
        /**
         * Class simple name, used as the log tag for every caught ActivityNotFoundException.
         */
        private val tag = CashDiscountActivity::class.java.simpleName
        private const val customerNoticeUrl = "https://signage.example/pdf/customer_notice.pdf"
    }

    /**
     * The layout is inflated from layoutInflater; onCreateActions must call
     * setContentView(binding.root) before any view is touched.
     */
    private val bindingProperty: ActivityViewBindingProperty<ActivityCashDiscountBinding> = viewBinding {
        ActivityCashDiscountBinding.inflate(layoutInflater)
    }
    private val binding by bindingProperty

    private val viewModel: CashDiscountViewModel by viewModel()

    /**
     * Applies each emitted state to the views, and is re-run from scratch each time collection
     * restarts on resume. Views are only ever switched to VISIBLE here, so their GONE state comes
     * from setUpViews and updateEdgeProgramViews.
     */
    private val uiStateCollector = FlowCollector<CashDiscountViewModel.CashDiscountState> { state ->
        binding.apply {
            // Enable per checkout switch
            enablePTSwitch.isChecked = state.enablePerCheckoutEnabled

            // Display Cash Price switch
            discountedCashDisplaySwitch.apply {
                isChecked = state.displayCashPriceEnabled
                // The switch can show a checked value while the user is unable to change it,
                // because checked and enabled come from separate state fields.
                isEnabled = state.displayCashPriceEnableToggle
            }

            // Cash Discounting Amount by Fixed Amount
            state.cashDiscountingFixedAmount?.also { amount ->
                applyFixedAmtET.setAmount(amount.toInt())
            }

            // Cash Discounting Amount by Percent Amount
            state.cashDiscountingPercentAmount?.also {
                amtByPercentET.setAmount(it.toInt())
            }

            // Only the enabled case is handled, so enableCDSwitch stays as it was when the state
            // reports cash discounting as disabled.
            if (state.cashDiscountingEnabled) {
                afterCDEnabledLL.visibility = VISIBLE
                enableCDSwitch.isChecked = true
            }

            if (state.displaySignageViews) signageLayout.visibility = VISIBLE

            if (state.edgeProgramState.displayUpdateToEdge)
                updateToEdge.visibility = VISIBLE

            if (state.edgeProgramState.displayEdgeProgramLayout)
                edgeProgramLayout.visibility = VISIBLE

            if (state.edgeProgramState.displayEdgeProgramStatusLabel)
                edgeProgramStatusLabel.visibility = VISIBLE

            state.edgeProgramState.edgeProgramStatusLabelString?.also {
                edgeProgramStatusLabel.text = it
            }
            state.edgeProgramState.edgeProgramStatusLabelStringColor?.also {
                // The color value is converted with toInt before it is passed to setTextColor.
                edgeProgramStatusLabel.setTextColor(it.toInt())
            }

            // Collect one time events here
            if (state.settingsSaved) {
                finish()
                return@FlowCollector
            }

            if (state.promptContactSalesPartnerToOptOut) {
                // The flag is cleared in the view model before the dialog opens, so a later
                // emission of the same state does not show it again.
                viewModel.resetDisplayOptOutDialog()
                showOptOutDialog()
            }
            if (state.promptContactSalesPartnerToOptIn) {
                    viewModel.resetDisplayEdgeNonEligibleDialog()
                showEdgeNotAllowedDialog()
            }
            // Here the flag is cleared only after the terms screen has been started.
            if (state.openEdgeProgramTerms) {
                openEdgeProgramTerms(state.edgeProgramEnableTerms)
                viewModel.resetOpenEdgeProgramTerms()
            }
        }
    }

    /**
     * Shows a dialog with a single OK button that only dismisses it; nothing is reported back to
     * the view model.
     */
    private fun showEdgeNotAllowedDialog(): AlertDialog =
        AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, which: Int -> dismissEdgeNotAllowedDialog(dialog, which) }
                .setTitle(getString(R.string.edge_program))
                .setMessage(getString(R.string.edge_not_allowed)).show()

    private fun dismissEdgeNotAllowedDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun showOptOutDialog() = AlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, which: Int -> dismissOptOutDialog(dialog, which) }
            .setTitle(getString(R.string.edge_program))
            .setMessage(getString(R.string.edge_opt_out)).show()

    private fun dismissOptOutDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Opens the signage URL from Vault in any app that handles ACTION_VIEW; if none exists, the
     * exception is logged and nothing else happens.
     */
    private fun openCashDiscountSignagePdf() {
        try {
            val url = Vault.getCashDiscountingSignagePdfUrl()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            NABLog.e(tag, e)
        }
    }

    private fun openEdgeProgramTerms(enableTerms: Boolean) {
        val termsIntent = Intent(this, EdgeTermsActivity::class.java)
        // The enable flag from the state goes to EdgeTermsActivity under the "ENABLE_TERMS" key.
        termsIntent.putExtra("ENABLE_TERMS", enableTerms)
        startActivity(termsIntent)
    }

    /**
     * Opens the help URL from Vault inside the app's WebActivity rather than an outside app; the
     * return only passes on startActivity's Unit result.
     */
    private fun openHelpPage() {
        try {
            return startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra("url", Vault.getPayAnywhereHelpUrl())
            })
        } catch (e: ActivityNotFoundException) {
            NABLog.e(tag, e)
        }
    }

    override fun onCreateActions() {
        setContentView(binding.root)
        setUpViews()
        setUpListeners()

        // repeatOnLifecycle starts collecting on each resume and cancels on pause, so updates are
        // applied only while the screen is in the foreground.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(uiStateCollector)
            }
        }
    }

    /**
     * Going back does not finish the activity directly; it saves, and finishing happens when the
     * collector sees settingsSaved.
     */
    private fun onNavIconClick(v: View) {
        viewModel.saveCashDiscountSettings()
    }

    /**
     * Sets the starting state before any uiState arrives: the edge views, the discount section and
     * the signage section are hidden, and the discount inputs are disabled.
     */
    private fun setUpViews() {
        // Set up the toolbar back arrow icon
        binding.apply {
            toolbar.apply {
                setSupportActionBar(this)
                setNavigationIcon(R.drawable.back_darkblue)
                setNavigationOnClickListener { onNavIconClick(it) }
            }
            updateToEdge.visibility = GONE
            edgeProgramLayout.visibility = GONE
            edgeProgramStatusLabel.visibility = GONE
            // Uncheck the edge program toggle by default
            edgeProgramToggleSwitch.isChecked = false

            // Nothing in this activity re-enables these controls; only the state's checked values
            // and amounts are applied to them later.
            enableCDSwitch.isEnabled = false
            applyFixedAmtET.isEnabled = false
            applyFixedAmtET.setTextColor(ContextCompat.getColor(this@CashDiscountActivity, R.color.light_grey))
            afterCDEnabledLL.visibility = GONE
            signageLayout.visibility = GONE
            amtByPercentET.isEnabled = false
            // Print signage is only offered on non-smart terminals
            printSignageTV.visibility = if (!deviceUtil.isSmartTerminal()) VISIBLE else GONE
            // The device type picks the signage label, and setUpSignageText then searches that
            // label for the text to make clickable.
            val textlabel = getString(if (deviceUtil.isSmartTerminal()) R.string.cash_discounting_signage_pax_device
            else R.string.cash_discounting_signage_android_device)
            setUpSignageText(textlabel)
        }
    }

    /**
     * Resets the views to either enable or disable the edge program
     */
    private fun updateEdgeProgramViews() {
        // Runs on every resume, so the edge views go back to hidden before the collector, which
        // starts after onResume, shows the ones the state asks for.
        binding.apply {
            // Hide the edge program enrollment views
            updateToEdge.visibility = View.GONE
            edgeProgramLayout.visibility = View.GONE
            edgeProgramStatusLabel.visibility = View.GONE

            // If the user is allowed to enroll or unenroll from the edge program
            edgeProgramToggleSwitch.isEnabled = viewModel.allowEnrollOrUnenrollFromEdgeProgram

            // Set up the enroll/unenroll switch
            edgeProgramToggleSwitch.setOnCheckedChangeListener(null)
            // The listener was detached above so that this assignment cannot call
            // onEdgeProgramToggled and trigger an enroll or unenroll the user never asked for.
            edgeProgramToggleSwitch.isChecked = viewModel.enrolledInEdgeProgram
            edgeProgramToggleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onEdgeProgramToggled(buttonView, isChecked)
            }

            // set up the "Update to Edge" button click listener
            for (referencedId in updateToEdge.referencedIds) {
                // Each view id referenced by updateToEdge is looked up from the root view and gets
                // the same click handler.
                updateToEdge.rootView.findViewById<View>(referencedId).setOnClickListener {
                    onUpdateToEdgeClicked(it)
                }
            }
        }
    }

    private fun onUpdateToEdgeClicked(v: View) {
        // Clicks from views that are not clickable are ignored.
        if (!v.isClickable) return
        viewModel.enrollInEdgeProgram()
    }

    private fun onEdgeProgramToggled(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            viewModel.enrollInEdgeProgram()
        } else {
            viewModel.unenrollFromEdgeProgram()
        }
    }

    private fun onCashDiscountToggled(button: CompoundButton, isChecked: Boolean) {
        // Both the enable and the disable user action are passed along with the new checked state
        // before the view model is told.
        setActionIdentifierByState(isChecked, UserActions.ACTION_ENABLE_CASH_DISCOUNT, UserActions.ACTION_DISABLE_CASH_DISCOUNT)
        viewModel.cashDiscountingStateChanged(isChecked)
    }

    private fun onPerCheckoutToggled(button: CompoundButton, isChecked: Boolean) {
        setActionIdentifierByState(isChecked, UserActions.ACTION_ENABLE_CD_PER_TRANSACTION, UserActions.ACTION_DISABLE_CD_PER_TRANSACTION)
        viewModel.enablePerCheckoutStateChanged(isChecked)
    }

    private fun onDisplayCashPriceToggled(button: CompoundButton, isChecked: Boolean) {
        setActionIdentifierByState(isChecked, UserActions.ACTION_ENABLE_DISPLAY_CASH_PRICE, UserActions.ACTION_DISABLE_DISPLAY_CASH_PRICE)
        viewModel.displayCashPriceStateChanged(isChecked)
    }

    private fun onPrintSignageClicked(v: View) {
        // The user action is recorded before launching, even when no app can open the PDF.
        appendMappedUserAction(UserActions.ACTION_PRINT_CD_SIGNAGE)
        // Launch the PDF here
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(customerNoticeUrl)))
        } catch (e: ActivityNotFoundException) {
            NABLog.e(tag, e)
        }
    }

    private fun setUpSignageText(textlabel: String) {
        // Set a clickable span that opens the cash discounting signage PDF or the help page.
        val spannableString = SpannableString(textlabel)
        // Initialize the ClickableSpan click event callback.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Pax and Sunmi terminals go to the in-app help page; all other devices get the
                // Vault signage PDF.
                if (deviceUtil.isPaxTerminal() || deviceUtil.isSunmiTerminal()) {
                    openHelpPage()// This will redirect the user to the help page
                } else {
                    openCashDiscountSignagePdf() // This will redirect to the pdf
                }
            }
        }
        // Get the start and end index of the clickable span from the text string,
        // falling back to "North" when the app name is not found
        val appNameIndex = textlabel.indexOf(getString(R.string.app_name), startIndex = 0, ignoreCase = true)
        val northIndex = textlabel.indexOf("North", startIndex = 0, ignoreCase = true)
        // The app name match is preferred; "North" is used only when the app name is absent, and
        // both searches ignore case.
        val spanStart = if (appNameIndex == -1) northIndex else appNameIndex
        // The span always runs from the match to the end of the label. For a 40-character label
        // whose match starts at 25, characters 25 to 39 become clickable.
        val spanEnd = textlabel.length
        // When neither word appears, both indexes are -1 and the label is shown as plain,
        // non-clickable text.
        if (spanStart != -1) {
            // Apply the clickable span to the spannable string
            spannableString.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Set the text view text to the spannable string
        binding.cashDiscountSignage.text = spannableString
        // Allow the clickable span to function inside the text view
        binding.cashDiscountSignage.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The three switches report every checked change, including changes the collector makes by
     * assigning isChecked, to the view model through the handlers above.
     */
    private fun setUpListeners() {
        // Toggle to enable cash discounting
        binding.enableCDSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onCashDiscountToggled(buttonView, isChecked)
        }

        // Toggle to enable cash discounting per checkout
        binding.enablePTSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onPerCheckoutToggled(buttonView, isChecked)
        }

        // Toggle to enable display cash price
        binding.discountedCashDisplaySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onDisplayCashPriceToggled(buttonView, isChecked)
        }

        // Set up the print signage click listener
        binding.printSignageTV.setOnClickListener {
            // Unlike the signage span, this click always opens the fixed customerNoticeUrl,
            // whatever the device type.
            onPrintSignageClicked(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // The edge views are rebuilt from the view model's allow and enrolled properties, not from
        // the collected state.
        updateEdgeProgramViews()
        // The soft keyboard is hidden each time the screen returns to the foreground.
        binding.root.hideSoftKeyboard()
    }
}
