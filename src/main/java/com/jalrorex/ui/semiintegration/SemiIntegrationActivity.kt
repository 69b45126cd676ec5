/*
 * Runs a payment request that arrives in a push payload, and charges it from manually entered card
 * details. onCreate hands the payload to the view model, wires the card form and toolbar, and
 * collects the view model's UI state while the screen is resumed. emit turns each state into
 * effects: navigation, dialogs, snackbars, printer selection and title refreshes. A charge tap
 * disables the button and sends the raw field text to chargeClicked. The toolbar menu reads and
 * toggles the view model's cash-discounting override.
 */
package com.jalrorex.ui.semiintegration

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.addCallback
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySemiIntegrationBinding
import com.jalrorex.api.model.Receipt
import com.jalrorex.base.BaseViewBindingActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.push.PushNotification
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.model.OverlayDialogContent.Companion.display
import com.jalrorex.presentation.util.CardTextWatcher
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.helpers.ExpirationDateWatcher
import com.jalrorex.presentation.views.interfaces.ExpirationDateEnteredListener
import com.jalrorex.presentation.views.interfaces.ManualCardChangedListener
import com.jalrorex.ui.share.PrintActivity
import com.jalrorex.ui.share.PrintDialogFragment
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SemiIntegrationActivity :
    BaseViewBindingActivity<ActivitySemiIntegrationBinding, SemiIntegrationViewModel>(),
    UiStateFlowCollector<SemiIntegrationViewModel.SemiIntegrationUiState> {

    /**
     * Read lazily from the launching intent's extras under "pushMsg". It is null when there are no
     * extras or no such parcelable, and that null is still passed to updateTransactionParams.
     */
    private val pushNotification: PushNotification? by lazy {
        intent.extras?.let {
            BundleCompat.getParcelable(
                it,
                "pushMsg",
                PushNotification::class.java
            )
        }
    }
    private val deviceUtil: DeviceUtil by inject()
    private val dialogCreator: DialogCreator by inject()
    private val overlayDialogManager: OverlayDialogManager by inject()

    companion object {
        private val TAG = SemiIntegrationActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this reports true, onCreate stops here: no back callback, no payload hand-off, no
        // view setup and no state collection.
        if (requiresAuthentication()) {
            return
        }

        // System back and the toolbar close button (through the same dispatcher) withdraw the
        // payment request at the backend and close the screen with the cart emptied.
        onBackPressedDispatcher.addCallback(this) {
            viewModel.cancelPaymentRequest()
        }

        viewModel.updateTransactionParams(pushNotification)

        lifecycleScope.launch {
            setupViews()
        }
        lifecycleScope.launch {
            // Collection is cancelled when the screen pauses and starts again on each resume, so
            // emit only runs while the activity is resumed.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@SemiIntegrationActivity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        // The view model is told before super.onStop, mirroring onStart, where it is told after
        // super.onStart.
        viewModel.onStop()
        super.onStop()
    }


    private fun setupViews() {
        // The overlay manager is given the fragment manager before any state is collected, so it
        // can show dialogs. Both helpers are added as lifecycle observers so they follow this
        // activity's lifecycle.
        overlayDialogManager.dialogFragmentManager = supportFragmentManager
        lifecycle.addObserver(dialogCreator)
        lifecycle.addObserver(overlayDialogManager)

        with(binding.toolbar) {
            addMenuProvider(menuProvider)

            title = viewModel.title.getString(context)
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener {
                // Routes the close icon through the dispatcher, so it triggers the same callback
                // that cancels the payment request.
                onBackPressedDispatcher.onBackPressed()
            }
        }

        with(binding.manualCardLayout) {
            // Disable charge button until valid payment info is entered
            buttonCharge.isEnabled = false
            enterCardManuallyTV.setText(R.string.swipe_insert_or_tap_card)

            // The watcher receives the charge button and the CVV, expiration and zip fields. Its
            // listener shows the extra card-info container only while the number is reported
            // valid.
            editTextCardNumber.addTextChangedListener(
                CardTextWatcher(
                    editTextCardNumber,
                    submitButton = buttonCharge,
                    cvvField = editTextCVV,
                    nextField = editTextExpirationDate,
                    thirdField = editTextZipCode,
                    cardChangedListener = object : ManualCardChangedListener {
                        override fun onCardValid(isValid: Boolean) {
                            extraCreditInfoContainer.isVisible = isValid
                        }
                    }
                )
            )

            editTextExpirationDate.addTextChangedListener(ExpirationDateWatcher(editTextExpirationDate, object : ExpirationDateEnteredListener {
                override fun onExpirationDateEntered(isComplete: Boolean) {
                    // Focus moves to the CVV only once the watcher reports a complete expiration
                    // date; partial input leaves focus where it is.
                    if (isComplete) {
                        editTextCVV.requestFocus()
                    }
                }
            }))

            buttonCharge.setOnClickListener {
                // Disabled before the call so a second tap cannot start another charge. Nothing in
                // this method enables it again.
                buttonCharge.isEnabled = false
                viewModel.chargeClicked(
                    editTextCardNumber.text.toString(),
                    editTextExpirationDate.text.toString(),
                    editTextCVV.text.toString(),
                    editTextBillingStreet.text.toString(),
                    editTextZipCode.text.toString()
                )
            }
        }
    }

    override val binding: ActivitySemiIntegrationBinding by viewBinding {
        ActivitySemiIntegrationBinding.inflate(layoutInflater)
    }
    override val viewModel: SemiIntegrationViewModel by viewModel()

    /**
     * One state can trigger several effects in order. finish() does not stop this method, so the
     * dialogs, snackbar and printer selection below are still processed after a navigation or
     * finish in the same state.
     */
    override suspend fun emit(state: SemiIntegrationViewModel.SemiIntegrationUiState) {
        NABLog.d(TAG, "UiState=$state")
        state.nextIntent?.let {
            startActivity(it)
            finish()
        }

        if (state.finishActivity) {
            finish()
        }

        state.dialogContent?.display(this, dialogCreator)

        state.overlayDialogContent.display(overlayDialogManager)

        state.snackbarContent?.display(binding)

        // The pair carries the receipt and its transaction id, used to pick a printer for a
        // declined transaction.
        state.declinedPrinterSelectionContent?.let {
            showPrinterSelection(it.first, it.second)
        }

        if (state.cashDiscountingStateChanged) {
            updateTitle()
        }
    }

    private fun updateTitle() {
        binding.toolbar.title = viewModel.title.getString(this)
        // Reports back only after the new title is set.
        viewModel.cashDiscountingStateChangeHandled()
    }

    private fun showPrinterSelection(receipt: Receipt, transactionId: Long) {
        // Tablets show a dialog over this screen. Other devices open PrintActivity and close this
        // one. Both paths flag the transaction as a declined EMV one.
        if (deviceUtil.isTablet()) {
            val df = PrintDialogFragment.newInstance(
                receipt,
                transactionId,
                true
            )
            df.show(supportFragmentManager, "")
        } else {
            val printIntent = Intent(
                this,
                PrintActivity::class.java
            )
            printIntent.putExtra("receiptId", receipt)
            printIntent.putExtra("transactionId", transactionId)
            printIntent.putExtra("isTransactionEMVDeclined", true)
            startActivity(printIntent)
            finish()
        }

        // Called on both branches, after the dialog is shown or the print screen is started.
        viewModel.printerSelectionShown()
    }

    val menuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            // Checked only when the menu is created, so a later change to this flag does not add
            // or remove the item until the menu is rebuilt.
            if (viewModel.cashDiscountMenuVisible) {
                menuInflater.inflate(R.menu.semi_integration_menu, menu)
            }
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.action_cash_discount) {
                viewModel.toggleCashDiscountingState()
            }
            // Returns false even after toggling, so the selection is still reported as unconsumed.
            return false
        }

        override fun onPrepareMenu(menu: Menu) {
            menu.findItem(R.id.action_cash_discount)?.let {
                // The label reflects the current override: "disable" while it is on, "enable"
                // while it is off.
                it.title = getString(if (viewModel.cashDiscountingOverride) {
                    R.string.disable_service_fee
                } else {
                    R.string.enable_service_fee
                })
            }
        }
    }
}
