/*
 * Takes a keyed-in (manually typed) credit card payment on the terminal and shows the progress,
 * decline and loyalty dialogs around it. Text watchers and an on-screen number pad fill the card
 * number, expiry, CVV, street and zip fields. The charge button passes those values to
 * validateKeyedEntryAndProcessTxn, with this activity as the callback. onCreateActions registers
 * the activity as mCallBack, so taskStart, taskComplete and the payment handlers come back here.
 * SaleViewModel sends single-use view effects, which the observer routes to keyed card processing,
 * reward prompts, complimentary sales or customer updates.
 */
package com.jalrorex.ui.terminal.sale

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.BundleCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTerminalManualCcBinding

import com.jalrorex.api.CartApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.validateKeyedEntryAndProcessTxn
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.panywhere.presentation.R as PresentationR
import com.jalrorex.presentation.dialog.overlay.OverlayDialogActionListener
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleEvent
import com.jalrorex.presentation.viewmodels.sale.SaleViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.interfaces.showSecondScreenChoice
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.util.DeviceUtil

import kotlinx.coroutines.launch

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class TerminalManualCreditActivity : BaseReaderActivity(), ICreditCardProcessingActivity,
    TaskCallBackWithResponse {
    private val binding by viewBinding { ActivityTerminalManualCcBinding.inflate(layoutInflater) }
    private val saleViewModel by viewModel<SaleViewModel>()

    override fun onCreateActions() {
        super.onCreateActions()

        setContentView(binding.root)
        intent.extras?.let {
            // BundleCompat.getSerializable returns null when the "tipsAmount" key is missing or
            // holds another type, and that null is assigned as the tip. With no extras at all,
            // selectedTipAmount is left untouched.
            selectedTipAmount = BundleCompat.getSerializable(it, "tipsAmount", Money::class.java)
        }
        setUpViews()
        setUpListeners()
        // Registers this activity as the target of the base class's task callbacks (taskStart,
        // taskComplete and the others) before any charge can be started.
        mCallBack = this

        saleViewModel.viewEffects.observe(this, viewEffectObserver)
    }

    override fun onDestroy() {
        // Cleared before the base teardown, so handleErrorState's mCard check fails for responses
        // that arrive after destruction and the button is not touched.
        mCard = null
        super.onDestroy()
    }

    fun setUpListeners() {
        with(binding) {
            // The card number and expiry watchers also get the charge button and the neighbouring
            // fields. The CVV and zip watchers only get the fields they are handed here.
            editTextCardNumber.addTextChangedListener(
                getCardNumberTextWatcher(
                    chargeCreditCard,
                    this@TerminalManualCreditActivity,
                    editTextCardNumber,
                    editTextExpirationDate,
                    editTextCVV,
                    editTextZipCode,
                )
            )

            editTextExpirationDate.addTextChangedListener(
                getExpDateTextWatcher(
                    chargeCreditCard,
                    editTextCardNumber,
                    editTextExpirationDate,
                    editTextCVV
                )
            )

            editTextCVV.addTextChangedListener(
                getCVVTextWatcher(editTextCVV, editTextBillingStreet, editTextCardNumber)
            )

            editTextZipCode.addTextChangedListener(
                getZipTextWatcher(editTextZipCode)
            )

            chargeCreditCard.setOnClickListener {
                // An unsupported account stops here with the charge button still enabled, so the
                // merchant can tap again after fixing the setup.
                if (!generalApi.isSupportedAccount) {
                    showAccountSetupErrorDialog(this@TerminalManualCreditActivity)
                    return@setOnClickListener
                }
                // Disabled before processing starts so a second tap cannot submit the same card
                // twice. handleErrorState turns it back on through setChargeButtonEnabled.
                chargeCreditCard.isEnabled = false
                mCurrentPaymentMode = PayMode.CREDIT
                //pre-auth and gift card load keep their mode, everything else is processed as a sale.
                if (mTransactionMode != TransactionMode.PREAUTH
                    && mTransactionMode != TransactionMode.GIFT_CARD_LOAD
                ) {
                    mTransactionMode = TransactionMode.SALE
                }
                // Every value is read from its field at tap time. Validation, and starting the
                // transaction if it passes, happen inside the extension function.
                validateKeyedEntryAndProcessTxn(
                    callBack = this@TerminalManualCreditActivity,
                    cardNumber = getCardNumber(editTextCardNumber),
                    expDate = getExpDate(editTextExpirationDate),
                    ccValue = getCVVorCID(editTextCVV),
                    street = getBilling(editTextBillingStreet),
                    zip = getZip(editTextZipCode),
                )
            }
        }
    }

    /**
     * Sends a number pad key to whichever field has focus and falls back to the zip field when
     * none does. For example, with CVV focused and holding "12", delete leaves "1", double zero
     * gives "1200", and a digit key appends its own label text.
     */
    fun numberClicked(view: View) {
        val inputView: EditText = when {
            binding.editTextCardNumber.isFocused -> binding.editTextCardNumber
            binding.editTextExpirationDate.isFocused -> binding.editTextExpirationDate
            binding.editTextCVV.isFocused -> binding.editTextCVV
            binding.editTextBillingStreet.isFocused -> binding.editTextBillingStreet
            else -> binding.editTextZipCode
        }
        val beforeString = inputView.text.toString()

        if (view.id == R.id.numberPadDoubleZero || view.id == R.id.numberPadDelete) {
            if (view.id == R.id.numberPadDoubleZero) {
                inputView.append("00")
            } else if (view.id == R.id.numberPadDelete && beforeString.isNotEmpty()) {
                inputView.setText(beforeString.dropLast(1))
            }
        } else if (view is TextView) {
            inputView.append(view.text)
        }
    }

    fun setUpViews() {
        with(binding) {
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
            // The title shows the amount due: the cart total (which includes the service fee when
            // settings enable it per checkout) plus the tip. A total of 10 with a tip of 2 shows
            // 12.
            toolbar.title = getString(
                R.string.due_s,
                Money.add(CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout), CartApi.getTip()).toString()
            )
            setSupportActionBar(toolbar)
            toolbar.setNavigationOnClickListener {
                //navigate back
                finish()
            }
            // For pre-auth the button label is replaced with the charge string; every other mode
            // keeps the layout's label.
            if (mTransactionMode == TransactionMode.PREAUTH) {
                chargeCreditCard.setText(R.string.charge)
            }
            if (generalApi.isTestDrive) {
                testDriveBanner.root.visibility = View.VISIBLE
            }
        }
    }

    override fun paymentDeclined() {
        showDeclinedView()
    }

    /**
     * Keyed entry uses no card reader, so every callback is a no-op. transactionAmount is never
     * assigned, so the reader is always given null as the amount.
     */
    private val readerListener = object : IReaderListener {
        private var transactionAmount: String? = null
        override fun getTransactionAmountForReader(): String? = transactionAmount
        override fun onReaderStatusChanged(status: ReaderStatus?) = Unit
        override fun onRequestSelectApplication(appNames: List<String>?) = Unit
        override fun onReturnPinEntryResult(
            result: PinEntryResult?,
            info: Map<String, String>?
        ) = Unit

        override fun onReaderInfoReturned(
            model: String?,
            serial: String?,
            info: Map<String, String>?
        ) = Unit

        override fun onReversalData() = Unit
        override fun onRequestPinEntry() = Unit
        override fun onPinKeyEntered(pinAsterisk: String) = Unit
        override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) = Unit
        override fun onNoDeviceDetected() = Unit
    }

    override fun getReaderListener(): IReaderListener = readerListener

    override fun showDialog() {
        NABLog.d(CoreActivity.TAG, "showDialog")
        // The progress dialog is skipped while a decline overlay is up, so it cannot cover the
        // decline message.
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            runOnUiThread { dialogCreator.showProgressDialog(context, getString(R.string.processing)) }
        }
    }

    /**
     * Only logs. Keyed cards start through startCreditCardProcessingKeyed in startCardProcessing
     * instead.
     */
    public override fun startCreditCardProcessing(creditCard: CreditCard) {
        NABLog.d(CoreActivity.TAG, "startCreditCardProcessing")
    }

    override fun taskCancelled() {}

    override fun taskStart() {
        runOnUiThread { showDialog() }
    }

    override fun taskComplete() {
        // The processing flag is cleared first, then the progress dialog is dismissed on the UI
        // thread, then killDialog runs.
        isPaymentProcessing = false
        runOnUiThread { dialogCreator.dismissCurrentDialog() }
        killDialog()
    }

    override fun onExecutePaymentInterruptedLoyaltyRewardAvailableForCustomer(
        customer: Customer,
        card: CreditCard
    ) {
        // The customer and card go to the view model as an event. The view effects it sends back
        // are handled by viewEffectObserver.
        saleViewModel.dispatchEvent(SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(customer, card))
    }

    override fun handleErrorState(response: TransactionResponse?) {
        // The charge button comes back only while a card is still held and the activity is valid,
        // so a destroyed screen is left alone.
        if (mCard != null && isActivityValid()) {
            setChargeButtonEnabled(true)
        }
    }

    override fun handlePaymentApproved(response: TransactionResponse?, cls: Class<*>?) {
        handlePaymentApprovedBase(response, cls)
    }

    override fun handleResponse(obj: Any?) {
        // Responses that arrive before the activity is started, or after it has stopped, are
        // dropped here, not queued.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            handleResponseCommon(obj)
        }
    }

    override fun onBackPressed() {
        // Back does nothing while any overlay is showing.
        if (!areOverlaysVisible()) {
            super.onBackPressed()
        }
    }

    override fun resetLinkedCustomer() {
        saleViewModel.resetLinkedCustomer()
    }

    fun setChargeButtonEnabled(shouldEnable: Boolean) {
        binding.chargeCreditCard.isEnabled = shouldEnable
    }

    /**
     * consume() takes each effect once. Any effect type not listed matches no branch and is
     * ignored.
     */
    private val viewEffectObserver = Observer<SingleEvent<ViewEffect>> { viewEffectEvent ->
        when (val viewEffect = viewEffectEvent.consume()) {
            is SaleViewEffect.ProcessTransactionWithCard -> {
                startCardProcessing(viewEffect)
            }

            is SaleViewEffect.PromptApplyCustomerDiscount -> {
                promptApplyCustomerDiscount(viewEffect)
            }

            is SaleViewEffect.PromptCustomerDiscountComplimentarySale -> {
                promptComplimentarySale()
            }

            is SaleViewEffect.CustomerDiscountVerificationFailed -> {
                showVerificationFailedDialog(viewEffect)
            }

            is SaleViewEffect.UpdateCustomerOnTransactionLegacy -> {
                updateCustomerFromLegacy(viewEffect)
            }

            is SaleViewEffect.ComplimentarySale -> {
                // A complimentary sale goes through the cash path with a zero amount and both
                // flags false.
                validateCashAmountAndProcessTxn(null, Money.ZERO, false, false)
            }
        }
    }

    private fun startCardProcessing(card: SaleViewEffect.ProcessTransactionWithCard) {
        startCreditCardProcessingKeyed(this, card.card, false)
    }

    private fun promptApplyCustomerDiscount(prompt: SaleViewEffect.PromptApplyCustomerDiscount) {
        // On devices with a second screen, the customer chooses there while the merchant sees an
        // awaiting-loyalty overlay. The overlay's first action lets the merchant answer with a
        // local dialog; the second action does nothing.
        if (get<DeviceUtil>().isSecondScreenSupportedDevice) {
            val secondScreenService = get<ISecondScreenService>()
            overlayDialogManager.showOverlayDialog(
                config = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_LOYALTY)
                    .build(resources),
                listener = object : OverlayDialogActionListener {
                    override fun onAction1Clicked() {
                        overlayDialogManager.dismissOverlayDialog()
                        // The merchant-side dialog sends ApplyCustomerDiscount with its default
                        // argument, while the second-screen choice below passes false.
                        showAlertDialog(
                            getString(R.string.reward_available),
                            getString(
                                R.string.apply_reward_to_purchase,
                                prompt.discountDescription
                            ),
                            getString(R.string.apply_reward),
                            getString(R.string.loyalty_discount_reward_option_save_for_later),
                            false,
                            { _, _ -> saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount()) },
                            { _, _ -> saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater) },
                        )
                    }

                    override fun onAction2Clicked() = Unit
                }
            )

            // Runs on the IO dispatcher because showSecondScreenChoice suspends until the customer
            // answers or 100 seconds pass. Any result other than 1 or 2, including null from a
            // failure, sends no event.
            lifecycleScope.launch(get<CoroutineDispatchers>().io) {
                val title = getString(PresentationR.string.loyalty_discount_reward_available)
                val saveDiscount = getString(PresentationR.string.loyalty_discount_reward_option_save_for_later)
                val applyDiscount = getString(PresentationR.string.loyalty_discount_reward_option_apply_discount, prompt.discountDescription)
                // On the terminal model matched by deviceUtil's check, a null cancel label offers
                // no go-back option on the customer screen.
                val goBack = if (deviceUtil.isPaxE600MTerminal()) null else getString(R.string.go_back)
                val userChoice = secondScreenService.showSecondScreenChoice(title, applyDiscount, saveDiscount, cancellable = goBack, timeoutSeconds = 100)
                // 1 applies the discount now, 2 saves it for later
                when (userChoice.getOrNull()) {
                    1 -> saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount(false))
                    2 -> saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
                }
            }
        } else {
            // Without a second screen, the merchant decides directly with the same apply or
            // save-for-later dialog.
            showAlertDialog(
                getString(R.string.reward_available),
                getString(R.string.apply_reward_to_purchase, prompt.discountDescription),
                getString(R.string.apply_reward),
                getString(R.string.loyalty_discount_reward_option_save_for_later),
                false,
                { _, _ -> saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount()) },
                { _, _ -> saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater) },
            )
        }
    }

    private fun promptComplimentarySale() {
        // Yes applies the discount with complimentary sales allowed, and No saves the reward for
        // later. Both buttons dismiss the dialog themselves.
        showAlertDialog(
            null,
            getString(R.string.complimentary_sale),
            getString(R.string.yes),
            getString(R.string.no),
            false,
            { dialog, _ ->
                saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount(allowComplimentarySale = true))
                dialog.dismiss()
            },
            { dialog, _ ->
                saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
                dialog.dismiss()
            },
        )
    }

    private fun showVerificationFailedDialog(failed: SaleViewEffect.CustomerDiscountVerificationFailed) {
        val content = failed.alertDialogContent
        // The positive button puts up the processing overlay first, then continues payment with
        // the card carried in the effect.
        DialogContent.AlertDialogContent(
            content.message,
            content.title,
            content.positiveButtonText,
            positiveAction = { _ ->
                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
                )
                handleCreditCardPayment(failed.card)
            },
        ).display(this@TerminalManualCreditActivity, dialogCreator)
    }

    private fun updateCustomerFromLegacy(legacy: SaleViewEffect.UpdateCustomerOnTransactionLegacy) {
        // The customer from the effect replaces mCustomer, which the base class's transaction code
        // reads.
        mCustomer = legacy.customer
    }
}
