/*
 * Lets the user key in a gift card number and, when the state asks for it, a PIN, then charge it.
 * The mode, transaction amounts and optional receipt come from intent extras and are read lazily.
 * The mode also picks the navigation helper type passed to the view model. In onCreate the views
 * are wired so that only a valid card number or PIN reaches the view model, and an invalid one
 * sends an empty string. Then the activity collects the view model's state to redraw the screen,
 * handles its navigation and finish events, and only after that calls initialize.
 */
package com.jalrorex.presentation.views.terminal.sale.giftcard

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.jalrorex.api.model.Receipt
import com.jalrorex.base.BaseViewBindingActivity
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.common.TransactionAmountDataModel
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ActivityTerminalManualGiftCardBinding
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.model.OverlayDialogContent.Companion.display
import com.jalrorex.presentation.util.CardTextWatcher
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.giftcard.ManualGiftCardViewModel
import com.jalrorex.presentation.views.helpers.PinWatcher
import com.jalrorex.presentation.views.interfaces.ManualCardChangedListener
import com.jalrorex.presentation.views.interfaces.NavHelperType
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ManualGiftCardActivity : BaseViewBindingActivity<ActivityTerminalManualGiftCardBinding, ManualGiftCardViewModel>() {

    companion object {
        const val EXTRA_MODE = "mode"
        const val EXTRA_TRANSACTION_AMOUNTS = "transaction_amounts"
    }

    override val binding: ActivityTerminalManualGiftCardBinding by viewBinding {
        ActivityTerminalManualGiftCardBinding.inflate(layoutInflater)
    }

    private val dialogCreator: DialogCreator by inject()
    private val overlayDialogManager: OverlayDialogManager by inject()
    /**
     * Throws IllegalStateException when the extras are missing or hold no mode. The view model
     * factory reads this value, so a missing mode fails as soon as the view model is created.
     */
    val mode: GiftCardMode by lazy {
        intent.extras?.let { extras ->
            BundleCompat.getSerializable(
                extras,
                EXTRA_MODE,
                GiftCardMode::class.java
            )
        } ?: throw IllegalStateException("A gift card mode was not specified.")
    }
    /**
     * Required like the mode; a missing extra throws on the first access, which is the initialize
     * call in onCreate.
     */
    private val transactionAmounts: TransactionAmountDataModel by lazy {
        intent.extras?.let { extras ->
            BundleCompat.getParcelable(
                extras,
                EXTRA_TRANSACTION_AMOUNTS,
                TransactionAmountDataModel::class.java
            )
        } ?: throw IllegalStateException("Transaction amounts were not specified.")
    }
    /**
     * Optional, unlike the two extras above, and read under a literal key that is not in the
     * companion object; it is null when absent.
     */
    private val receipt: Receipt? by lazy {
        IntentCompat.getParcelableExtra(
            intent,
            "receipt",
            Receipt::class.java
        )
    }

    /**
     * The split payment mode gets SPLIT_TRANSACTION navigation, and every other mode gets DEFAULT.
     */
    override val viewModel: ManualGiftCardViewModel by viewModel {
        parametersOf(if (mode == GiftCardMode.SPLIT_PAYMENT) NavHelperType.SPLIT_TRANSACTION else NavHelperType.DEFAULT)
    }

    private fun setupViews() {
        with(binding) {
            // Setup toolbar.
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
            toolbar.title = ""
            setSupportActionBar(toolbar)
            // Closing from the toolbar reports RESULT_CANCELED, so the caller can tell a dismissal
            // from a completed charge.
            toolbar.setNavigationOnClickListener {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            // Setup card entry.
            editTextCardNumber.requestFocus()
            // The gift card type is read once from the current state value, so the watcher does
            // not follow later changes to the type.
            editTextCardNumber.addTextChangedListener(
                CardTextWatcher(
                    editTextCardNumber,
                    giftCardSpec = viewModel.uiState.value.giftCardType,
                    cardChangedListener = object : ManualCardChangedListener {
                        override fun onCardValid(valid: Boolean) {
                            if (valid) {
                                viewModel.onGiftCardNumberChanged(
                                    binding.editTextCardNumber.text.toString().replace("-", "")
                                )
                            } else {
                                // Sending an empty string clears any number stored earlier, so an
                                // edit that makes the card invalid withdraws it.
                                viewModel.onGiftCardNumberChanged("")
                            }
                        }
                    }
                )
            )

            // Setup PIN entry.
            setupPinField(editTextPin)
            // The maximum length also comes from the gift card type as it stands at setup.
            editTextPin.filters = arrayOf(
                InputFilter.LengthFilter(viewModel.uiState.value.giftCardType.pinMaxLength)
            )
            editTextPin.addTextChangedListener(
                PinWatcher(
                    editTextPin,
                    viewModel.uiState.value.giftCardType,
                    pinEnteredListener = { valid ->
                        viewModel.onGiftCardPinChanged(if (valid) binding.editTextPin.text.toString() else "")
                    }
                )
            )

            // Setup charge button.
            chargeCreditCard.setOnClickListener {
                viewModel.onProcessTransactionClicked()
            }

            // Setup keyboard.
            if (get<DeviceUtil>().isBuildInKeypadSupportedDevice()) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPinField(editText: EditText) {
        // Returning true consumes the touch, so the field's own touch handling does not run and
        // the touch only moves focus.
        editText.setOnTouchListener { _, _ ->
            editText.requestFocus()
            true
        }
        editText.setOnClickListener { editText.requestFocus() }
    }

    private fun observeState() {
        // Both helpers are prepared before collection starts, so any dialog content in the first
        // emitted state has a lifecycle and a fragment manager to use.
        lifecycle.addObserver(dialogCreator)
        overlayDialogManager.dialogFragmentManager = supportFragmentManager
        // Collect state from view model.
        lifecycleScope.launch {
            // Each emission redraws all of the screen, and each dialog, snackbar or overlay
            // content that is non-null is displayed again.
            viewModel.uiState.collect { viewState ->
                viewState.dialogContent?.display(context = this@ManualGiftCardActivity, dialogCreator = dialogCreator)
                viewState.snackbarContent?.display(viewBinding = binding)
                viewState.overlayDialogContent?.display(overlayDialogManager = overlayDialogManager)

                with(binding) {
                    // The PIN field is removed from the layout with GONE. The due amount below
                    // only turns INVISIBLE, so it keeps its space.
                    editTextPin.visibility = when (viewState.showPin) {
                        true -> View.VISIBLE
                        false -> View.GONE
                    }

                    dueAmount.visibility = when (viewState.getAmountVisible()) {
                        false -> View.INVISIBLE
                        true -> View.VISIBLE
                    }

                    chargeCreditCard.isEnabled = viewState.chargeEnabled
                    chargeCreditCard.text = viewState.actionButtonLabel.getString(baseContext)
                    dueAmount.text = viewState.amountDue.toDollarString()
                }
            }
        }
        // Observe navigation events from view model.
        viewModel.navigationEvents.observe(this@ManualGiftCardActivity) { event ->
            event.consume()?.also { intent ->
                startActivity(intent)
            }
        }
        // Observe finish event from view model.
        viewModel.finishEvent.observe(this@ManualGiftCardActivity) { event ->
            event.consume()?.also {
                // RESULT_OK is set only here, when the view model signals that it has finished.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * A back press reports RESULT_CANCELED before the default handling closes the activity.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
        observeState()

        // Called after the observers are in place, so the state and events that follow
        // initialization are already being handled.
        viewModel.initialize(
            mode = mode,
            transactionAmounts = transactionAmounts,
            receipt = receipt
        )
    }
}
