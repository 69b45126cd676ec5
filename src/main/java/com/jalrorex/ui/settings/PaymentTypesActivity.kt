/*
 * Settings screen where a merchant chooses which payment types to accept. Each switch listener
 * forwards its new value to the view model. A coroutine collects the view model's UI state while
 * the screen is resumed and writes it back into the switches and row visibility through emit.
 * Setting isChecked in code fires the change listener when the value actually changes, so state
 * updates can echo back to the view model. The PIN debit switches depend on each other: turning
 * off allow PIN debit also clears forced PIN debit and EBT SNAP.
 */
package com.jalrorex.ui.settings

import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityPaymentTypesBinding
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class PaymentTypesActivity : BaseReaderActivity(), UiStateFlowCollector<PaymentTypesViewModel.PaymentTypesUiState> {

    private val bindingProperty = viewBinding { ActivityPaymentTypesBinding.inflate(layoutInflater) }
    private val binding by bindingProperty

    val viewModel: PaymentTypesViewModel by viewModel()

    override fun onCreateActions() {
        super.onCreateActions()

        // The content view is set before setUpViews and setUpListeners so that every later binding
        // access refers to the views on screen.
        setContentView(binding.root)

        setUpViews()
        setUpListeners()
    }

    private fun setUpViews() {
        binding.toolbar.apply {
            setSupportActionBar(this)

            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener { closeActivity(it) }
        }

        lifecycleScope.launch {
            // Collection runs only while the activity is resumed and is cancelled when it leaves
            // that state. By the time it starts, setUpListeners has already attached the
            // listeners, so switch changes made in emit reach them too.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@PaymentTypesActivity)
            }
        }
    }

    private fun closeActivity(view: View?) {
        finish()
    }

    private fun setUpListeners() {
        // These listeners fire for user taps and also for programmatic isChecked changes made in
        // emit or in handleAllowPinDebitChanged.
        binding.allowPinDebitSwitch.setOnCheckedChangeListener { _, isChecked -> handleAllowPinDebitChanged(isChecked) }
        binding.forcePinDebitSwitch.setOnCheckedChangeListener { _, isChecked -> handleForcePinDebitChanged(isChecked) }
        binding.enableCitiPaySwitch.setOnCheckedChangeListener { _, isChecked -> handleCitiPayChanged(isChecked) }
        binding.enableEbtSnapSwitch.setOnCheckedChangeListener { _, isChecked -> handleEbtSnapChanged(isChecked) }
        binding.enableOfflineTxnsSwitch.setOnCheckedChangeListener { _, isOn -> handleStoreForwardChanged(isOn) }
        binding.allowCashSwitch.setOnCheckedChangeListener { _, isChecked -> handleCashPaymentChanged(isChecked) }
        binding.enableGiftCardSwitch.setOnCheckedChangeListener { _, isChecked -> handleGiftCardChanged(isChecked) }
        binding.giftCardSettings.setOnClickListener { openGiftCardSettings(it) }
        binding.autoVoidDupeTransactionsSwitch.setOnCheckedChangeListener { _, isChecked -> handleAutoVoidDupeChanged(isChecked) }
    }

    private fun openGiftCardSettings(view: View?) {
        val intent = Intent(context, GiftCardSettingsActivity::class.java)
        startActivity(intent)
    }

    private fun handleCitiPayChanged(isEnabled: Boolean) {
        viewModel.updateCitiPay(isEnabled)
    }

    private fun handleForcePinDebitChanged(isOn: Boolean) {
        viewModel.updateForcePinDebit(isOn)
        // Besides saving the value, this passes it to setReaderPinCVMSupport, so the reader's PIN
        // handling follows the switch.
        setReaderPinCVMSupport(isOn)
    }

    private fun handleCashPaymentChanged(enabled: Boolean) {
        viewModel.updateCashPayment(enabled)
    }

    private fun handleGiftCardChanged(enabled: Boolean) {
        viewModel.updateGiftCard(enabled)
    }

    private fun handleAllowPinDebitChanged(isOn: Boolean) {
        viewModel.updateAllowPinDebit(isOn)
        if (isOn) {
            binding.forcePinDebitContainer.visibility = View.VISIBLE
        } else {
            // Unchecking the two dependent switches fires their listeners, which save false for
            // forced PIN debit (and for reader PIN support) and for EBT SNAP.
            binding.forcePinDebitContainer.visibility = View.GONE

            // Forced PIN debit and EBT SNAP both depend on PIN debit being allowed
            binding.forcePinDebitSwitch.isChecked = false
            binding.enableEbtSnapSwitch.isChecked = false
        }
    }

    private fun handleEbtSnapChanged(isOn: Boolean) {
        viewModel.updateEbtSnap(isOn)
    }

    private fun handleStoreForwardChanged(isOn: Boolean) {
        viewModel.updateStoreForward(isOn)
    }

    private fun handleAutoVoidDupeChanged(isChecked: Boolean) {
        viewModel.updateAutoVoidDupeTransaction(isChecked)
    }

    override suspend fun emit(uiState: PaymentTypesViewModel.PaymentTypesUiState) {
        binding.apply {
            val shouldDisplayPinSettings = uiState.shouldDisplayPinSettings
            when (shouldDisplayPinSettings) {
                true -> {
                    allowPinDebitContainer.visibility = View.VISIBLE
                    // Wisepad readers always allow PIN debit
                    if (mReaderFactory?.isWisepadReader == true) {
                        allowPinDebitSwitch.isChecked = true
                        allowPinDebitSwitch.isEnabled = false
                        viewModel.updateAllowPinDebit(true)
                    } else {
                        allowPinDebitSwitch.isEnabled = true
                        allowPinDebitSwitch.isChecked = uiState.allowPinDebit
                    }

                    // This reads the switch rather than uiState. A Wisepad reader with
                    // uiState.allowPinDebit false still shows the forced PIN row because the
                    // switch was just forced on.
                    if (allowPinDebitSwitch.isChecked) {
                        forcePinDebitContainer.visibility = View.VISIBLE
                        forcePinDebitSwitch.isChecked = uiState.forcePinDebitEnabled
                    } else {
                        forcePinDebitContainer.visibility = View.GONE
                    }

                    enableEbtSnapSwitch.isChecked = uiState.ebtSnapEnabled
                    // When EBT SNAP is on, allow PIN debit is forced on, and its listener saves
                    // true and shows the forced PIN row. For example, uiState with allowPinDebit
                    // false and ebtSnapEnabled true ends with both switches checked.
                    if (enableEbtSnapSwitch.isChecked) {
                        allowPinDebitSwitch.isChecked = true
                    }
                }
                false -> {
                    // Hiding the rows leaves the switch states and saved values unchanged.
                    allowPinDebitContainer.visibility = View.GONE
                    enableEbtSnapContainer.visibility = View.GONE
                }
            }

            // The gift card row is always shown; only its settings entry depends on the enabled
            // flag.
            enableGiftCardContainer.visibility = View.VISIBLE
            enableGiftCardSwitch.isChecked = uiState.giftCardEnabled
            // The settings row shows only while gift cards are enabled.
            giftCardSettings.visibility = if (uiState.giftCardEnabled) View.VISIBLE else View.GONE

            // When the environment does not support store and forward, the row is hidden and its
            // switch keeps whatever state it last had.
            if (uiState.isStoreForwardSupportedEnv) {
                offlineTransactionsView.visibility = View.VISIBLE
                enableOfflineTxnsSwitch.isChecked = uiState.storeForwardEnabled

            } else {
                offlineTransactionsView.visibility = View.GONE
            }

            // Same pattern as store and forward: the row is hidden in unsupported environments and
            // the switch is not updated.
            if (uiState.isCitiPaySupportedEnv) {
                enableCitiContainer.visibility = View.VISIBLE
                enableCitiPaySwitch.isChecked = uiState.citiPayEnabled

            } else {
                enableCitiContainer.visibility = View.GONE
            }

            allowCashSwitch.isChecked = uiState.isCashPaymentEnabled

            autoVoidDupeTransactionsSwitch.isChecked = uiState.autoVoidDupeTransactionEnabled

            // The note is rebuilt on every emit by filling four separate string resources into a
            // format string.
            offlineTransactionNote.text = resources.getString(
                R.string.offline_transactions_note,
                resources.getString(R.string.offline_transactions_note_1),
                resources.getString(R.string.offline_transactions_note_2),
                resources.getString(R.string.offline_transactions_note_3),
                resources.getString(R.string.offline_transactions_note_4)
            )
            // The banner follows isTestDrive on each emit.
            testDriveBanner.root.visibility = if (uiState.isTestDrive) View.VISIBLE else View.GONE
        }
    }
}
