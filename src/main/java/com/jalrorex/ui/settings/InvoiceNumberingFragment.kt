/*
 * Runs the invoice numbering settings screen. User actions become events sent to
 * InvoiceNumberingViewModel, and the screen redraws from that view model's state LiveData. Setup
 * happens in onViewCreated. setupToolbar adds the observer that keeps the radios, switches and
 * option groups in step with state. bindListeners turns clicks and switch changes into events.
 * initViewModel asks for the stored settings. observeViewModel adds a second observer on the same
 * state that shows a snackbar. Both observers use viewLifecycleOwner, so they stop when the view
 * is destroyed.
 */
package com.jalrorex.ui.settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.InvoiceNumberingFragmentBinding
import com.jalrorex.core.BaseFragment
import com.jalrorex.presentation.util.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class InvoiceNumberingFragment : BaseFragment() {
    companion object {
        fun newInstance(): InvoiceNumberingFragment = InvoiceNumberingFragment()
    }


    @VisibleForTesting
    val viewModel by viewModel<InvoiceNumberingViewModel>()
    private val binding by viewBinding(InvoiceNumberingFragmentBinding::bind)

    private fun observeViewModel() {
        viewModel.state
            .observe(viewLifecycleOwner) { showResult(it) }
    }

    private fun showResult(state: InvoiceNumberingViewModel.InvoiceNumberingState?) {
        if (state == null) return
        with(state) {
            with(this) {
                // The failure check comes first, so a state that is both failed and successful
                // shows only the error message. A state that is neither shows nothing.
                when {
                    isFailure -> showResultMessage(getString(R.string.invoice_numbering_error_in_update))
                    isSuccess -> showResultMessage(getString(R.string.invoice_numbering_success_update))
                }
            }
        }
    }

    private fun bindListeners() {
        binding.apply {
            optionAutoInvoiceNumberSettings.setOnClickListener {
                // The dialog is prefilled from mSettingsApi, not from the view model state.
                displayAlertDialog(mSettingsApi.customInvoiceStartingNumber)
            }
            radioAutoGen.setOnClickListener { setInvoiceNumberingEnabled(false) }
            autoGenTv.setOnClickListener { setInvoiceNumberingEnabled(false) }
            // These listeners are attached only if the user is owner or admin when the view is
            // bound. For anyone else, the define option ignores clicks, and the state observer
            // also disables the radio.
            if (loginApi.isMerchantOwnerOrAdmin) {
                radioDefine.setOnClickListener { setInvoiceNumberingEnabled(true) }
                defineAutoDescTextView.setOnClickListener { setInvoiceNumberingEnabled(true) }
            }
            // The first back press disables this callback and then dispatches back again. The
            // dispatcher then skips this callback and falls through to the next handler, and the
            // isEnabled check stops a second run.
            val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isEnabled) {
                        isEnabled = false
                        requireActivity().onBackPressed()
                    }
                }
            }
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

            // A checked-change listener also fires when the state observer sets isChecked to a
            // different value. In that case the value from state is sent back as an event.
            applyAllAccountsSwitch.setOnCheckedChangeListener { _, checked ->

                setApplyAllPortfolio(checked)
            }
            resetPerBatchSwitch.setOnCheckedChangeListener { _, checked ->
                viewModel.sendEvent(InvoiceNumberingViewModel.Events.UpdateSettingResetInvoiceNumberingPerBatch(checked))

            }

            // This radio only ever sends true. Choosing auto-generate or define sends other events
            // instead.
            radioCustomInvoiceNumberRequired.setOnClickListener {
                setCustomNumberingRequired(true)

            }
        }
    }

    private fun setCustomNumberingRequired(isCustomNumberingRequiredEnabled: Boolean) {
        viewModel.sendEvent(
            InvoiceNumberingViewModel.Events.UpdateSettingCustomNumberingRequired(isCustomNumberingRequiredEnabled)
        )
    }

    private fun setupToolbar() {
        binding.apply {
            (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
            toolbar.title = getString(R.string.invoice_numbering)
            toolbar.setNavigationIcon(R.drawable.back_darkblue)
            toolbar.setNavigationOnClickListener { activity?.finish() }
            viewModel.state.observe(viewLifecycleOwner) { state ->
                state ?: return@observe
                // Auto-generate is checked only when both flags are off. For example,
                // enabled=false and required=true leaves auto-generate and define unchecked and
                // the required radio checked.
                radioAutoGen.isChecked =
                    !state.customInvoiceNumberingEnabled && !state.customInvoiceNumberingRequiredEnabled
                radioDefine.isChecked = state.customInvoiceNumberingEnabled
                radioDefine.isEnabled = state.isMerchantOwnerOrAdmin
                applyAllAccountsSwitch.isChecked = state.customInvoiceApplyToPortfolio
                resetPerBatchSwitch.isChecked = state.customInvoiceNumberingRestartBatches
                optionAutoInvoiceNumberSettings.visibility =
                    if (state.customInvoiceNumberingEnabled) View.VISIBLE else View.GONE
                // These two groups depend on opposite isManualCapture values under the same
                // enabled flag, so at most one of them shows.
                optionAutoInvoiceNumberSettings2Group.visibility =
                    if (state.customInvoiceNumberingEnabled && !state.isManualCapture) View.VISIBLE
                    else View.GONE
                optionResetPerBatchGroup.visibility =
                    if (state.customInvoiceNumberingEnabled && state.isManualCapture) View.VISIBLE
                    else View.GONE
                startInvoiceNumberValue.text = state.customInvoiceNumberingStartingNumberStr()
                radioCustomInvoiceNumberRequired.isEnabled = state.isMerchantOwnerOrAdmin
                radioCustomInvoiceNumberRequired.isChecked = state.customInvoiceNumberingRequiredEnabled
                // The separator copies the container's visibility as it stands when this observer
                // runs. Nothing in this class sets that container's visibility.
                viewSeparatorRequireCustomInvoiceNumber.visibility =
                    if (requireManualInvoiceContainer.visibility == View.VISIBLE) View.VISIBLE else View.GONE

            }
        }
    }

    private fun setInvoiceNumberingEnabled(enabled: Boolean) {
        viewModel.sendEvent(
            InvoiceNumberingViewModel.Events.UpdateSettingInvoiceNumbering(enabled)
        )
    }

    private fun setApplyAllPortfolio(enabled: Boolean) {
        viewModel.sendEvent(
            InvoiceNumberingViewModel.Events.UpdateSettingInvoiceNumberingApplyAllPortfolio(
                enabled
            )
        )
    }

    private fun setResetInvoiceNumbering(startingNumber: Int) {
        viewModel.sendEvent(
            InvoiceNumberingViewModel.Events.UpdateSettingResetInvoiceNumbering(
                startingNumber
            )
        )
    }

    private fun showResultMessage(message: String) {
        showSnackBarMessage(message)
    }


    @VisibleForTesting
    fun displayAlertDialog(defaultInvoiceNumber: Int): Dialog? {
        var alertDialog: Dialog? = null
        // Returns null when there is no activity, the activity is finishing or destroyed, or there
        // is no context. Otherwise it returns the dialog already shown.
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            val builder = context?.let { AlertDialog.Builder(it) }
            if (builder != null) {
                builder.setTitle(getString(R.string.invoice_numbering_reset_invoice))
                // The fragment's view is passed only to supply layout params. With attachToRoot
                // false, the dialog content is not added to it.
                val dialogView = LayoutInflater.from(context).inflate(
                    R.layout.invoice_numering_reset_invoice_numering, view as ViewGroup?,
                    false
                )
                val invNumber =
                    dialogView.findViewById<View>(R.id.customInvoiceStartingNumberTextView) as EditText
                invNumber.setText(java.lang.String.valueOf(defaultInvoiceNumber))
                builder.setView(dialogView)
                builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    val newNumber = invNumber.text.toString()
                    // Empty input becomes 0, so a cleared field resets numbering to 0. toInt
                    // throws NumberFormatException for text that is not an Int, such as
                    // "99999999999".
                    val number = if (newNumber.isEmpty()) 0 else newNumber.toInt()
                    setResetInvoiceNumbering(number)
                }
                builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
                alertDialog = builder.show()
            }
        }
        return alertDialog
    }


    fun initViewModel() {
        // Events go out in list order. Right now the list holds only the load request, and its
        // result comes back through state.
        listOf(
            InvoiceNumberingViewModel.Events.LoadCustomInvoiceNumberingSettings
        ).forEach { viewModel.sendEvent(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Removes the window's background drawable, so only this fragment's layout paints behind
        // the screen.
        activity?.window?.setBackgroundDrawable(null)
        return InvoiceNumberingFragmentBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The state observer is registered here before the listeners exist. LiveData delivers
        // values only once the view lifecycle is started, which is after onViewCreated returns, so
        // the listeners are bound before the first redraw.
        setupToolbar()
        bindListeners()
        initViewModel()
        observeViewModel()
    }
}
