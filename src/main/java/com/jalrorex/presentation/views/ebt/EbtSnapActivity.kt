/*
 * Runs an EBT SNAP payment screen. It prepares manual card entry fields and a radio group of
 * benefit types, turns taps and keyboard actions into events sent to EbtSnapVM, and redraws itself
 * from each ViewState the view model emits. Every ViewState is split across four renderers:
 * general controls, reader status, the overlay dialog and the plain dialog. Navigation arrives as
 * single-use Intent events, and each closing path in this class goes through exitScreen, which
 * asks the view model to release resources before finishing.
 */
package com.jalrorex.presentation.views.ebt

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalrorex.api.model.sale.TransactionRequest
import com.jalrorex.base.BaseViewBindingActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ActivityEbtSnapBinding
import com.jalrorex.panywhere.presentation.databinding.ManualKeyCardLayoutBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.util.CardTextWatcher
import com.jalrorex.presentation.util.loadReaderGif
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.ebt.EbtEvents.ClosedDialog
import com.jalrorex.presentation.viewmodels.ebt.EbtEvents.ClosedOverlay
import com.jalrorex.presentation.viewmodels.ebt.EbtEvents.Init
import com.jalrorex.presentation.viewmodels.ebt.EbtEvents.OpenConnectScreen
import com.jalrorex.presentation.viewmodels.ebt.EbtEvents.PrintBalance
import com.jalrorex.presentation.viewmodels.ebt.EbtEvents.ProcessEbtTransaction
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM.DialogState
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM.EbtTransactionType
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM.GeneralEbtState
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM.OverlayState
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM.ReaderState
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM.StateUpdate
import com.jalrorex.presentation.viewmodels.ebt.EbtSnapVM.ViewState
import com.jalrorex.presentation.views.helpers.ExpirationDateWatcher
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EbtSnapActivity : BaseViewBindingActivity<ActivityEbtSnapBinding, EbtSnapVM>() {

    /**
     * Set from the "fromTerminalHomeActivity" extra in onCreate. When true, exitScreen replaces
     * the result with code 9002 plus an exit flag.
     */
    private var cameFromTerminalHome : Boolean = false

    override val binding: ActivityEbtSnapBinding by viewBinding {
        ActivityEbtSnapBinding.inflate(layoutInflater)
    }

    override val viewModel by viewModel<EbtSnapVM>()
    /**
     * Registered as a lifecycle observer in onCreate, and used by renderDialogState for progress
     * and alert dialogs.
     */
    private val dialogCreator : DialogCreator by inject()

    /**
     * Its dialogFragmentManager is assigned in onCreate before the view state observer is
     * registered, so renderOverlay never reaches the manager without one.
     */
    val overlayDialogManager : OverlayDialogManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationIcon(R.drawable.close_darkblue)
        binding.toolbar.setNavigationOnClickListener { view ->
            onNavigationClicked(view)
        }

        // Back presses are intercepted so that leaving always passes through exitScreen. The
        // toolbar's close icon routes here too, through onNavigationClicked.
        this.onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exitScreen()
            }
        })

        lifecycle.addObserver(dialogCreator)

        overlayDialogManager.dialogFragmentManager = this.supportFragmentManager

        // Listeners and starting visibilities are set before the observers below, so the first
        // render can override what setupViews chose.
        setupViews()

        viewModel.viewState.observe(this) { renderViewState(it) }

        viewModel.navigationEvents.observe(this) { handleNavigationEvent(it) }

        // Whether the screen was opened from the terminal home screen
        cameFromTerminalHome = false
        // A missing intent, missing extras or an absent key all leave the flag false.
        intent?.let { intent ->
            intent.extras?.let { extras ->
                if (extras.getBoolean("fromTerminalHomeActivity", false)) {
                    cameFromTerminalHome = true
                }
            }
        }

        // Dispatch the init event with the transaction request from the intent extras
        lifecycleScope.launch {
            // A CREATED state lasts until the activity is destroyed, so this block runs once per
            // activity instance. A recreated activity dispatches Init again with the same request.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Typed lookup through BundleCompat. A missing key or missing extras gives null,
                // which is still sent as Init(null).
                val transactionRequest: TransactionRequest? =
                    intent.extras?.let { extras ->
                        BundleCompat.getParcelable(
                            extras,
                            "transactionRequest",
                            TransactionRequest::class.java
                        )
                    }
                viewModel.dispatchEvent(
                    Init(transactionRequest)
                )
            }
        }


    }

    /**
     * Fixed order: general controls first, then reader, overlay and dialog, one pass per emitted
     * ViewState.
     */
    private fun renderViewState(viewState: ViewState) {
        renderGeneralState(viewState.generalState)
        renderReaderState(viewState.readerState)
        renderOverlay(viewState.overlay)
        renderDialogState(viewState.dialog)
    }

    private fun handleNavigationEvent(event: SingleEvent<Intent>) {
        // A null from consume() is ignored, so nothing navigates.
        val intent = event.consume()

        if (intent != null) handleNavigation(intent)
    }

    /**
     * An intent with an explicit component opens another screen and this one stays open. Otherwise
     * the intent is treated as result data. Because exitScreen calls setResult again when
     * cameFromTerminalHome is true, the caller then gets 9002 instead of RESULT_OK.
     */
    private fun handleNavigation(intent: Intent) {
        if (intent.component != null) {
            startActivity(intent)
        } else {
            setResult(RESULT_OK, intent)
            exitScreen()
        }
    }

    private fun setupViews() {
        with(binding) {

            // The shared manual-entry layout is trimmed to card number and expiration date. The
            // container's declared visibility is flipped here and flipped again on each "enter
            // card manually" tap.
            with(manualKeyCardLayout) {
                optionalFieldsNote.visibility = View.GONE
                buttonCharge.visibility = View.GONE
                extraCreditInfoContainer.visibility = View.VISIBLE
                editTextCVV.visibility = View.GONE
                editTextBillingStreet.visibility = View.GONE
                editTextZipCode.visibility = View.GONE
                creditCardContainer.toggleVisibility()

                enterCardManuallyTV.setOnClickListener { view ->
                    onEnterCardManuallyClicked(this@with, view)
                }
            }


            // Any checked ID other than the cash or food button, including the balance inquiry
            // button, shows the balance inquiry text.
            paymentTypesRG.setOnCheckedChangeListener { group, checkedId ->
                updatePayButtonText(acceptEbtPayBTN, group, checkedId)
            }

            printEBTBalanceTV.setOnClickListener { view ->
                onPrintBalanceClicked(view)
            }

            // One lambda is shared by the pay button and the expiration field's editor action, so
            // both submit with the same fields and type.
            val submitAction = { submitTransaction(this@with, this@EbtSnapActivity) }
            acceptEbtPayBTN.setOnClickListener { view ->
                onPayClicked(submitAction, view)
            }


            with(manualKeyCardLayout.editTextCardNumber) {

                addTextChangedListener(CardTextWatcher(this, true))
                // Next on the card number moves focus to the expiration date, and the expiration
                // field's action submits.
                imeOptions = EditorInfo.IME_ACTION_NEXT
                setOnEditorActionListener { view, actionId, event ->
                    onCardNumberEditorAction(binding, view, actionId, event)
                }
            }

            with(manualKeyCardLayout.editTextExpirationDate) {
                addTextChangedListener(ExpirationDateWatcher(this, null))

                imeOptions = EditorInfo.IME_ACTION_DONE
                setOnEditorActionListener { view, actionId, event ->
                    onExpirationEditorAction(submitAction, view, actionId, event)
                }
            }
        }
    }

    private fun exitScreen() {
        // Resources are released before any result is set or the activity finishes.
        viewModel.clearResourcesBeforeExit()

        if (cameFromTerminalHome) {
            // This overwrites any result set earlier, for example the RESULT_OK from
            // handleNavigation.
            setResult(9002, Intent().putExtra("exitFromCashRelatedPaymentType", true))
        }

        finish()
    }

    private fun onNavigationClicked(view: View) {
        // Goes through the dispatcher so the callback registered in onCreate runs, rather than
        // finishing directly.
        onBackPressedDispatcher.onBackPressed()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onEnterCardManuallyClicked(binding: ManualKeyCardLayoutBinding, view: View) {
        with(binding) {
            creditCardContainer.toggleVisibility()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPrintBalanceClicked(view: View) {
        viewModel.dispatchEvent(PrintBalance)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun updatePayButtonText(button: Button, group: RadioGroup, checkedId: Int) = with(button) {
        visibility = View.VISIBLE
        when (checkedId) {
            R.id.cashBenefitRB -> setText(R.string.ebt_pay_with_cash_benefits)

            R.id.foodBenefitRB -> setText(R.string.ebt_pay_with_food_benefits)

            else -> setText(R.string.ebt_balance_inquiry)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPayClicked(submitAction: () -> Unit, view: View) {
        submitAction()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCardNumberEditorAction(binding: ActivityEbtSnapBinding, textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {

        // actionId is not checked, so any editor action on the card field moves focus to the
        // expiration date and is consumed by returning true.
        binding.manualKeyCardLayout.editTextExpirationDate.requestFocus()

        return true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onExpirationEditorAction(submitAction: () -> Unit, textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {

        // actionId is not checked here either, so every editor action from the expiration field
        // submits the transaction.
        submitAction()

        return true
    }

    //EXTENSIONS
    private fun View.toggleVisibility() {
        // Only VISIBLE counts as shown. INVISIBLE and GONE both become VISIBLE, and VISIBLE
        // becomes GONE.
        this.visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * With no radio button checked, checkedRadioButtonId is -1 and the type falls to CheckBalance.
     * Card number and expiration are sent as raw text, including whatever the text watchers
     * inserted, and as empty strings when blank.
     */
    private fun submitTransaction(binding: ActivityEbtSnapBinding, activity: EbtSnapActivity) {
        val transactionType =
            when (binding.paymentTypesRG.checkedRadioButtonId) {
                R.id.cashBenefitRB -> EbtTransactionType.CashBenefits
                R.id.foodBenefitRB -> EbtTransactionType.Food
                else -> EbtTransactionType.CheckBalance
            }
        activity.viewModel.dispatchEvent(
            ProcessEbtTransaction(
                ebtTransactionType = transactionType,
                manualInput = binding.manualKeyCardLayout.editTextCardNumber.text.toString(),
                expirationDate = binding.manualKeyCardLayout.editTextExpirationDate.text.toString()
            )
        )
    }

    private fun renderGeneralState(generalState: GeneralEbtState) {
        with(binding) {
            NABLog.d("generalState: $generalState")
            manualKeyCardLayout.root.isVisible = generalState.showManualEntryOption

            acceptEbtPayBTN.isVisible = generalState.showPayButton

            // The balance text and the print-balance link are shown or hidden together, keyed only
            // on balanceString being non-null.
            if (generalState.balanceString != null) {
                cardBalanceTV.visibility = View.VISIBLE
                cardBalanceTV.text = generalState.balanceString
                printEBTBalanceTV.visibility = View.VISIBLE
            } else {
                cardBalanceTV.visibility = View.GONE
                printEBTBalanceTV.visibility = View.GONE
            }

            // Checking a radio button here fires the checked-change listener, so the pay button
            // text updates too. All three choices are then disabled. A null forceTransactionType
            // changes nothing, and never re-enables them.
            generalState.forceTransactionType?.let { transactionType ->
                when (transactionType) {
                    EbtTransactionType.Food -> foodBenefitRB.isChecked = true
                    EbtTransactionType.CashBenefits -> cashBenefitRB.isChecked = true
                    EbtTransactionType.CheckBalance -> balanceInquiryRB.isChecked = true
                }
                foodBenefitRB.isEnabled = false
                cashBenefitRB.isEnabled = false
                balanceInquiryRB.isEnabled = false
            }
        }
    }

    private fun renderReaderState(readerState: ReaderState) {
        with(binding) {
            // Green while the reader is connected, primaryColor otherwise.
            if (readerState.isConnected) {
                readerInstructionView.statusTextView.setTextColor(
                    ContextCompat.getColor(
                        this@EbtSnapActivity,
                        R.color.green
                    )
                )
            } else {
                readerInstructionView.statusTextView.setTextColor(
                    ContextCompat.getColor(
                        this@EbtSnapActivity,
                        R.color.primaryColor
                    )
                )
            }

            readerInstructionView.statusTextView.text = readerState.readerStatusText
            //Show instructions for connecting the device
            if (readerState.showInstruction) {
                readerInstructionViewLL.visibility = View.VISIBLE
                readerInstructionView.readerGif.visibility = View.VISIBLE
                readerInstructionView.readerGif.loadReaderGif(readerState.brand, false)

            } else {
                readerInstructionViewLL.visibility = View.GONE
                readerInstructionView.readerGif.visibility = View.GONE

            }

            readerInstructionView.readerConnectButton.isVisible = readerState.showConnectButton
        }
    }

    private fun renderOverlay(overlay: StateUpdate<OverlayState>) {
        NABLog.d("overlaystate $overlay")
        // Each branch yields a config paired with an optional button listener. PinEntry shows the
        // masked PIN as the tertiary title, and NoOverlay dismisses any overlay and yields null so
        // nothing new is shown.
        val (overlayConfig, listener) =
            when (val current = overlay.current) {
                is OverlayState.PinEntry ->
                    OverlayDialogConfig.Builder(
                        OverlayDialogType.ENTER_PIN
                    )
                        .tertiaryTitle(current.pinAsterisk)
                        .build(resources) to null

                // Both EMV states share one branch. An inserted card gets a processing overlay
                // warning not to remove it, and the other state gets the insert-card prompt.
                OverlayState.EmvInserted,
                OverlayState.TryInsertEmvCard ->
                    (if (current == OverlayState.EmvInserted) {
                        OverlayDialogConfig.Builder(
                            OverlayDialogType.PROCESSING
                        )
                            .subtitleRes(
                                R.string.emv_do_not_remove_card
                            )
                    } else {
                        OverlayDialogConfig.Builder(
                            OverlayDialogType.EMV_INSERT_CARD
                        )
                            .action1Text(null)
                    }).build(resources) to null

                is OverlayState.EBTReaderOn -> {
                    // The first action on the swipe prompt tells the view model the overlay was
                    // closed. The cash discount note is the subtitle.
                    OverlayDialogConfig.Builder(
                        OverlayDialogType.DEBIT_PAY
                    )
                        .titleRes(R.string.swipe_ebt_card_now)
                        .imageRes(R.drawable.ic_ebt_white)
                        .subtitle(current.cashDiscountNote)
                        .build(resources) to object : SimpleOverlayDialogActionListener() {
                            override fun onAction1Clicked() {
                                viewModel.dispatchEvent(ClosedOverlay)
                            }
                        }
                }

                is OverlayState.NoOverlay -> {
                    overlayDialogManager.dismissOverlayDialog()
                    null to null
                }

                is OverlayState.Approved ->
                    OverlayDialogConfig.Builder(
                        OverlayDialogType.APPROVED
                    )
                        .action1TextRes(R.string.continue_caps)
                        .build(resources) to object : SimpleOverlayDialogActionListener() {
                            override fun onAction1Clicked() {
                                // Continue on the approval overlay runs the same navigation path
                                // as view model navigation events, using the intent carried in the
                                // Approved state.
                                handleNavigation(current.navTo)
                            }
                        }

                is OverlayState.Declined ->
                    OverlayDialogConfig.Builder(
                        OverlayDialogType.DECLINED
                    )
                        .titleRes(R.string.card_declined_short)
                        .subtitle(current.message)
                        .build(resources) to object : SimpleOverlayDialogActionListener() {
                            // Dismissing a decline reports ClosedOverlay, the same event the swipe
                            // prompt sends.
                            override fun onAction1Clicked() {
                                viewModel.dispatchEvent(ClosedOverlay)
                            }
                        }
            }

        // Runs on every renderViewState call, so the current overlay is passed to the manager
        // again even when only another part of the state changed.
        overlayConfig?.let { overlayDialogManager.showOverlayDialog(it, listener) }

    }

    /**
     * Progress shows a progress dialog with its message, and NoDialog dismisses the current
     * dialog. Alerts are created with false passed to showBasicDialog.
     */
    private fun renderDialogState(state: StateUpdate<DialogState>) {
        when (val dialogState = state.current) {
            is DialogState.Progress -> dialogCreator.showProgressDialog(this, dialogState.message)
            is DialogState.Alert ->
                dialogCreator.showBasicDialog(
                    this,
                    dialogState.title,
                    dialogState.message,
                    false
                ) { _, _ ->
                    val event = (state.current as DialogState.Alert).positiveEvent
                    // The alert's button sends its positiveEvent when one is set, and ClosedDialog
                    // otherwise, so the view model always hears about the button.
                    if (event != null) viewModel.dispatchEvent(event) else viewModel.dispatchEvent(ClosedDialog)
                }
            is DialogState.NoDialog -> dialogCreator.dismissCurrentDialog()
        }
    }

    /**
     * The public signature with a View parameter is the form an android:onClick layout attribute
     * requires. It only asks the view model to open the connect screen, and navigation then comes
     * back as a navigation event.
     */
    fun openReaderConnectScreen(@Suppress("UNUSED_PARAMETER")view: View) {
        viewModel.dispatchEvent(OpenConnectScreen)
    }
}
