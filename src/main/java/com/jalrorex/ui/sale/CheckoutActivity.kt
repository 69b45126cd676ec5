/*
 * Runs the checkout screen for the current cart. It offers keyed card entry, a card reader, cash,
 * split, invoice, QR, EBT, CITI and gift card payment, and it handles customer linking and loyalty
 * discounts. onCreateActions binds the views and reads the intent extras, then wires the listeners
 * and starts observing the loyalty flow and the cart and sale LiveData, whose states and one-shot
 * effects redraw the screen. Payment buttons launch coroutines that pass through
 * validateTicketAndContinue before the payment action runs. Card data from the reader goes through
 * processCreditCard and startCreditCardProcessing, and results come back through taskStart,
 * taskComplete, handlePaymentApproved, handleErrorState and paymentDeclined, which share mCard,
 * cashPaymentMode and selectedTipAmount.
 */
package com.jalrorex.ui.sale

import androidx.core.os.bundleOf
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityCheckoutBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.Consts
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.handleLoadGiftCardRequest
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.updateActiveTicketAsync
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.factory.ReceiptOptionsActivityFactory
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.util.CardTextWatcher
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewState
import com.jalrorex.presentation.viewmodels.sale.SaleEvent
import com.jalrorex.presentation.viewmodels.sale.SaleViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import com.jalrorex.presentation.viewmodels.sale.SaleViewState
import com.jalrorex.presentation.viewmodels.sale.cart.CartEvent
import com.jalrorex.presentation.viewmodels.sale.cart.CartState
import com.jalrorex.presentation.viewmodels.sale.cart.CartViewModel
import com.jalrorex.presentation.views.interfaces.GiftCardHandler
import com.jalrorex.presentation.views.interfaces.ManualCardChangedListener
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.customer.CustomerListDialogFragment
import com.jalrorex.ui.customer.CustomerSearchFragment
import com.jalrorex.ui.sale.cart.CartActivity
import com.jalrorex.ui.sale.cart.CartFragment
import com.jalrorex.ui.sale.invoice.GenerateQrCodeActivity
import com.jalrorex.util.Extensions
import com.jalrorex.util.listeners.setupMaxValueMask
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Plays several roles at once. It is the task callback for payment tasks (mCallBack is set to
 * this), the card-processing activity for the reader, the gift card handler, and the menu provider
 * that initializeViews registers on the toolbar.
 */
class CheckoutActivity : BaseReaderActivity(), TaskCallBackWithResponse, ICreditCardProcessingActivity, GiftCardHandler,
    MenuProvider {

    /**
     * Inflated lazily on first access and set as the content view in onCreateActions. Every view
     * lookup in this class goes through this binding, so nothing may touch it before the layout
     * inflater is available.
     */
    @VisibleForTesting
    val binding: ActivityCheckoutBinding by viewBinding { ActivityCheckoutBinding.inflate(layoutInflater) }

    /**
     * Holds the cash discounting decision shared with the cart. Each update, restore or toggle
     * here is followed by pushing settingsApi.serviceFeeEnabledPerCheckout to cartViewModel, so
     * the totals match the new state.
     */
    private val cashDiscountingState: CashDiscountingState by inject()

    /**
     * True only between enterCashPaymentMode and exitCashPaymentMode. showProcessingDialog2 reads
     * it to pick the complimentary-sale message for a cash sale of free items.
     */
    internal var cashPaymentMode: Boolean = false

    /**
     * Stops a second hardware-key scan from starting while one is still running. onKeyUp claims it
     * with compareAndSet(false, true), and the scan coroutine clears it once the scanner returns.
     */
    private val keyScanInProgress = AtomicBoolean(false)

    /**
     * Supplies the loyalty discount state collected by loyaltyStateCollector. It also applies or
     * removes discount codes typed in, scanned by camera or read by a barcode scanner.
     */
    private val loyaltyViewModel: LoyaltyProgramViewModel by viewModel()

    /**
     * Owns the linked customer and the customer-discount decisions. Its viewState drives
     * renderSaleState and its viewEffects drive handleViewEffect. It is also added as a lifecycle
     * observer of this activity.
     */
    private val saleViewModel: SaleViewModel by viewModel()

    /**
     * Produces the CartState rendered by onCartStateChanged and recalculates the totals after tip
     * or cash discount changes. getAmountForReader reads its current value.
     */
    @VisibleForTesting
    val cartViewModel: CartViewModel by viewModel()

    /**
     * Set up in onResume with barcodeListener and released in onDestroy. onKeyUp also uses it for
     * terminal-key scans.
     */
    private val barcodeScannerApi: BarcodeScannerFactory by inject()

    /**
     * Turns the linked-customer discount switch into sale events. renderSaleState detaches this
     * listener while it sets isChecked, so a state redraw does not send the same choice back as a
     * user event.
     */
    private val linkedDiscountListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            saleViewModel.dispatchEvent(SaleEvent.EnableLinkedCustomerDiscount())
        } else {
            saleViewModel.dispatchEvent(SaleEvent.DisableLinkedCustomerDiscount)
        }
    }

    /**
     * Renders each loyalty state. Code-entry mode wins over an applied discount because it is
     * checked first, and it shows the entry field and scan button. An applied discount shows its
     * summary and remove button. Otherwise the whole widget is hidden. renderSaleState also writes
     * the section title's visibility, so the last update from either source wins.
     */
    private val loyaltyStateCollector = FlowCollector { uiState: LoyaltyProgramViewState ->
        uiState.dialogContent?.display(context, dialogCreator)
        with(binding) {
            // The summary text is set even when the widget is hidden, so it is current when the
            // discount view appears.
            loyaltyDiscountCodeWidget.loyaltyDiscountSummary.text = uiState.discountDescription?.getString(context)
            loyaltyDiscountOrRewardSectionTitle.isVisible = uiState.loyaltyEnabled
            when {
                uiState.allowDiscountCodeEntry -> {
                    loyaltyDiscountCodeWidget.root.isVisible = true
                    loyaltyDiscountCodeWidget.loyaltyDiscountCode.isVisible = true
                    loyaltyDiscountCodeWidget.scanLoyaltyQrCode.isVisible = true
                    loyaltyDiscountCodeWidget.loyaltyDiscountSummary.isVisible = false
                    loyaltyDiscountCodeWidget.removeLoyaltyDiscount.isVisible = false
                }

                uiState.discountDescription != null -> {
                    loyaltyDiscountCodeWidget.root.isVisible = true
                    loyaltyDiscountCodeWidget.loyaltyDiscountCode.isVisible = false
                    loyaltyDiscountCodeWidget.scanLoyaltyQrCode.isVisible = false
                    loyaltyDiscountCodeWidget.loyaltyDiscountSummary.isVisible = true
                    loyaltyDiscountCodeWidget.removeLoyaltyDiscount.isVisible = true
                }

                else -> loyaltyDiscountCodeWidget.root.isVisible = false // default: nothing shown
            }
        }
    }

    // The capture screen hands the scanned code back with result code 0
    private val barcodeCaptureLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_CANCELED) {
                // Only a non-null "Barcode" extra is applied as a loyalty code. A result without
                // it changes nothing.
                val barcode = result.data?.getStringExtra("Barcode")
                barcode?.let {
                    loyaltyViewModel.applyDiscount(it)
                }
            }
        }

    /**
     * Kept in a field so the same observer instance is registered for the activity's lifecycle in
     * onCreateActions.
     */
    private val cartStateObserver = Observer<CartState> { state -> onCartStateChanged(state) }

    /**
     * Used only on phones by the link-customer button. Tablets pick a customer through a dialog
     * instead, and that answer arrives in onCustomerSelectedEvent.
     */
    private val customerSelectLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCustomerSelectResult(result)
        }

    /**
     * Launched from onResume for tip-before-transaction. onTipResult stores the chosen tip in
     * selectedTipAmount and in the cart.
     */
    private val tipSignLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onTipResult(result)
        }

    /**
     * Receives scanner callbacks. Connect and disconnect are forwarded to the inherited handlers.
     * Each successful scan is treated as a loyalty code through handleBarcodeScan.
     */
    private val barcodeListener = object : BarcodeScannerListener {
        override fun onConnected() {
            NABLog.d(TAG, "onConnected")
            handleBarcodeConnected()
        }

        override fun onInitialize() {
            NABLog.d(TAG, "onInitialize")
        }

        override fun onDisconnected() {
            NABLog.d(TAG, "onDisconnected")
            handleBarcodeDisconnected()
        }

        // The scan is handled inside lifecycleScope, whose default dispatcher is the main thread,
        // so the loyalty update and any view changes run on the UI thread even if the scanner
        // calls back from elsewhere.
        override fun onBarcodeScanSuccessful(barCode: String?, barCodeScanner: BarcodeScanner?, isFromBluetooth: Boolean) {
            NABLog.d(TAG, "onBarcodeScanSuccessful $barCode from BTScan $isFromBluetooth")
            lifecycleScope.launch {
                handleBarcodeScan(barCodeScanner, barCode, isFromBluetooth)
            }
        }

        override fun onBarcodeScanCancelled() {
            NABLog.d(TAG, "onBarcodeScanCancelled")
            handleBarcodeScanCancelled()
        }

        override fun onError(error: String?) {
            NABLog.d(TAG, "barcodeScannerListener onError $error")
            handleScanError(error)
        }
    }

    /**
     * Redraws the linked-customer section and the sale processing dialog on every SaleViewState.
     */
    private val saleStateObserver = Observer<SaleViewState> { viewState ->
        renderSaleState(viewState)
    }

    /**
     * Passes each one-shot effect to handleViewEffect, which consumes it so a replayed LiveData
     * value does not repeat a dialog or a payment.
     */
    private val viewEffectObserver = Observer<SingleEvent<ViewEffect>> { viewEffect ->
        handleViewEffect(viewEffect)
    }

    /**
     * One instance for the whole screen. The cart button passes this same object to
     * removeReaderListener, and the cart dialog's callback passes it back to setReaderListener.
     */
    @JvmField
    @VisibleForTesting
    val readerListener: IReaderListener = CheckoutReaderListener(this)

    /**
     * Hands the reader the listener that routes card events back to this activity.
     */
    override fun getReaderListener(): IReaderListener = readerListener

    /**
     * Adds the chosen tip to the amount only when a tip was picked and tips are taken before the
     * transaction. For example, a calculated total of 20.00 with a 3.00 tip gives 23.00. Without a
     * cart state yet, or in any other case, the base amount is used, and the !! throws if that
     * amount is null.
     */
    override fun getAmountForReader(): Money = if (selectedTipAmount != null && settingsApi.tipBeforeTransaction) {
        (cartViewModel.viewState.value?.let { addSelectedTip(it.calculatedTotals.total) } ?: super.getAmountForReader())!!
    } else {
        super.getAmountForReader()!!
    }

    /**
     * A null tip is replaced by a newly constructed Money before Money.add, so callers need not
     * check for a tip.
     */
    private fun addSelectedTip(amount: Money): Money {
        return Money.add(amount, selectedTipAmount ?: Money())
    }

    /**
     * Order matters here. The content view must be set before the reader views are handed to the
     * base class. The intent extras must be read before initializeViews, which depends on
     * mIsTicketActive and activeTicketReceipt. Observers are attached last, after the views exist.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        window.setBackgroundDrawable(null)
        // Hands the reader instruction views to the base activity fields, which show the reader
        // status and connect prompts.
        mReaderInstructionLayout = binding.readerInstructionViewContainer
        binding.readerInstructionView.let {
            mReaderConnectButton = it.readerConnectButton
            mReaderInstructionImageView = it.readerGif
            mReaderStatusTextView = it.statusTextView
        }

        // Starts the service-fee flag from the per-checkout setting, which the toolbar action can
        // later toggle.
        setInitialServiceFeeFlag(settingsApi.serviceFeeEnabledPerCheckout)

        readIntentExtras(intent)

        initializeViews()
        setupListeners()

        // A chip card passed in by the previous screen keeps the card in the reader, so a
        // processing overlay tells the customer not to remove it. The card itself is processed in
        // onStart.
        mCard?.let {
            if (it.inputType == InputType.EMV) {
                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                        .subtitleRes(R.string.emv_do_not_remove_card)
                        .build(resources)
                )
            }
        }

        // Makes this activity the receiver of taskStart, taskComplete and handleResponse for
        // payment tasks.
        mCallBack = this
        // The collection runs in lifecycleScope, so it stops when the activity is destroyed.
        lifecycleScope.launch {
            loyaltyViewModel.uiState
                .collect(loyaltyStateCollector)
        }

        // The loyalty view model calls this when a discount makes the sale complimentary, and the
        // free-item sale is run as cash.
        loyaltyViewModel.onProcessComplimentarySale = {
            processFreeItemSale(this)
        }

        cartViewModel.viewState.observe(this, cartStateObserver)
        saleViewModel.viewState.observe(this, saleStateObserver)
        saleViewModel.viewEffects.observe(this, viewEffectObserver)
        // Registers the sale view model as a lifecycle observer, so it receives this activity's
        // lifecycle callbacks.
        lifecycle.addObserver(saleViewModel)
        // Runs after the observers are attached, so the cart state that follows reflects the
        // ticket's cash discount override.
        overrideCashDiscountForActiveTicket()
    }

    /**
     * Sets the first visibility of every payment section from the settings, the features, the
     * ticket state and the cart total. Later calls to updateInvoiceAndMoreOptions and the layout
     * helpers adjust it as the user acts.
     */
    private fun initializeViews() {
        with(binding) {
            val featuresApi: FeaturesApi = get()
            toolbar.apply {
                addMenuProvider(this@CheckoutActivity, this@CheckoutActivity)
                setNavigationIcon(R.drawable.back_darkblue)
                // Leaving from the toolbar after a decline first records the activity result, the
                // same as onBackPressed does, so the caller learns the card was declined.
                setNavigationOnClickListener {
                    if (mIsTransactionDeclined) {
                        setActivityResult()
                    }
                    finish()
                }
                // This title uses CartApi's total until the first cart state arrives.
                // onCartStateChanged then replaces it with the total including tip.
                title = "${CartApi.getTotal()} ${getString(R.string.due)}"
            }
            val actionEnableOrDisableServiceFee = toolbar.menu.findItem(R.id.actionEnableOrDisableServiceFee)
            val actionInstantFunding = toolbar.menu.findItem(R.id.action_instant_funding)
            val actionEnableOrDisableTax = toolbar.menu.findItem(R.id.actionEnableOrDisableTax)
            // The service-fee action appears only for a fresh sale with no active ticket, with
            // cash discounting per transaction enabled, and for a user who is not a cashier.
            when {
                !mIsTicketActive && settingsApi.cashDiscountTransactionEnabled && !loginApi.isMerchantCashier -> {
                    actionEnableOrDisableServiceFee.isVisible = true
                    setCDPerTransactionActionText(toolbar)
                }

                else -> {
                    actionEnableOrDisableServiceFee.isVisible = false
                }
            }

            if (settingsApi.isInstantFundingEnabled) {
                actionInstantFunding.isVisible = true
            }

            // The tax toggle is set up for the ticket state now. onPrepareMenu sets it up again
            // whenever the menu is prepared.
            setUpDisableTaxOnCartMenuItem(actionEnableOrDisableTax!!, mIsTicketActive)

            cashDiscountLabel.isVisible = settingsApi.cashDiscountEnabled
            // Shows or hides the cash section, the cash label and the discount label together,
            // overriding the discount label visibility set just above.
            if (shouldShowCashPaymentOption()) {
                cashContainerLabel.isVisible = true
                cashDiscountLabel.isVisible = true
                cashLayout.root.isVisible = true
            } else {
                cashContainerLabel.isVisible = false
                cashDiscountLabel.isVisible = false
                cashLayout.root.isVisible = false
            }

            // A pre-authorization relabels the charge button with R.string.charge.
            if (mTransactionMode == TransactionMode.PREAUTH) {
                buttonCharge.setText(R.string.charge)
            }

            setReaderInstructionLayout(binding.readerInstructionViewContainer)
            setCreditPayView(binding.creditPayView)
            setContactlessPayView(binding.contactlessButton)
            setDebitPayView(binding.debitButton)
            // This only shows the split button. setupListeners hides it when split payment is not
            // allowed.
            if (isSplitPaymentAllowed()) {
                splitButton.visibility =
                    View.VISIBLE
            }

            if (featuresApi.isSendInvoiceSupported) {
                sendInvoiceButton.isVisible = true
                generateQrButton.isVisible = true
            }

            if (isEbtSaleSupported()) {
                ebtSnapButton.isVisible = true
            }

            if (isCitySaleSupported()) {
                citiButton.isVisible = true
            }
            if (isGiftCardSupported()) {
                giftCardButton.isVisible = true
            }

            // Charge stays disabled until a card number is typed. CardTextWatcher receives
            // buttonCharge to manage it from then on.
            if (editTextCardNumber.text.isBlank()) {
                setChargeButtonEnabled(false)
            }

            // Accept cash stays disabled until a tender amount exists. The tender field's watcher
            // in setupListeners keeps it in step afterwards.
            if (cashLayout.editTextTenderAmount.text.toString().isEmpty()) {
                setAcceptCashButtonEnabled(false)
            }

            if (isPreAuth()) {
                showPreAuthLayout()
            }

            checkKeyedTransactionCapability()

            // A total of zero or less leaves only cash, which hides the card fields and the
            // more-options section.
            if (CartApi.isCartTotalZeroOrLessThanZero()) {
                showCashOnlyLayout()
            }

            if (generalApi.isTestDrive) {
                testDriveBanner.root.visibility = View.VISIBLE
            }

            // Runs last so the ticket and tab rules override any button turned on above.
            updateInvoiceAndMoreOptions()
        }
    }

    /**
     * Wires every click, text and editor listener on the checkout views. Payment buttons launch
     * coroutines in lifecycleScope that pass through validateTicketAndContinue, so an active
     * ticket with unsaved changes blocks payment.
     */
    private fun setupListeners() = with(binding) {
        creditPayView.setOnClickListener {
            creditPayViewClicked(it)
        }

        // Opens the cart without losing the checkout. The reader listener is removed first so card
        // events stop reaching this screen. On tablets, the reader is stopped on the IO dispatcher
        // and the cart opens as a dialog, whose taskComplete sets the listener back and restarts
        // the reader. On phones, CartActivity is launched with the active receipt and sale mode.
        cartButton.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_SEE_CART_FROM_CHECKOUT)
            mReaderFactory.removeReaderListener(readerListener)
            if (deviceUtil.isTablet()) {
                lifecycleScope.launch(coroutineDispatchers.io) { mReaderFactory.stopReader() }
                val cartFragment =
                    CartFragment.newInstance(true, mIsTabActive, activeTicketReceipt, object : TaskCallBack {
                        override fun taskStart() {}

                        // The cart dialog closed: the sale continues here, so the reader starts
                        // again.
                        override fun taskComplete() {
                            mReaderFactory.setReaderListener(readerListener)
                            mReaderFactory.startReader()
                        }

                        override fun taskCancelled() {}
                    })
                cartFragment.show(supportFragmentManager, "")
            } else {
                val intent = Intent(this@CheckoutActivity, CartActivity::class.java)
                intent.putExtra("activeReceipt", activeTicketReceipt)
                    .putExtra("saleMode", mTransactionMode)
                    .putExtra("isFromCheckout", true)
                startActivity(intent)
            }
        }

        // The mask limits how large a tender amount can be entered. The watcher enables accept
        // cash only while the field is not empty.
        cashLayout.editTextTenderAmount.setupMaxValueMask()
        binding.cashLayout.editTextTenderAmount.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    if (TextUtils.isEmpty(binding.cashLayout.editTextTenderAmount.text)) {
                        setAcceptCashButtonEnabled(false)
                    } else {
                        setAcceptCashButtonEnabled(true)
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            }
        )

        // Runs the keyed-card charge in order. The cash discount state is restored first,
        // unsupported accounts and PIN-only mode stop here, and the button is disabled against a
        // double tap. The mode is set to CREDIT and the transaction mode is reset to SALE unless
        // it is pre-auth or gift card load. The charge button comes back through handleErrorState,
        // paymentDeclined or handleCardReadResult.
        buttonCharge.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_CHARGE_CARD)
            // Restore if was changed to false
            restoreCashDiscountState()
            if (!generalApi.isSupportedAccount) {
                showAccountSetupErrorDialog(this@CheckoutActivity)
                return@setOnClickListener
            }
            if (isForcePinDebitMode()) {
                // You can charge only by PIN!
                showAlertDialog(
                    R.string.unable_to_process,
                    R.string.pin_debit_only_alert_msg,
                    null
                )
                return@setOnClickListener
            }

            buttonCharge.isEnabled = false
            window.decorView.hideSoftKeyboard(InputMethodManager.HIDE_NOT_ALWAYS)
            mCurrentPaymentMode = PayMode.CREDIT
            if (mTransactionMode !== TransactionMode.PREAUTH &&
                mTransactionMode !== TransactionMode.GIFT_CARD_LOAD
            ) {
                // Make sure it is reset
                mTransactionMode = TransactionMode.SALE
            }
            // The quick cash buttons stay off during a card charge and come back in
            // handleErrorState or paymentDeclined.
            setExactNearestButtonEnable(false)
            lifecycleScope.launch {
                validateTicketAcceptCardCoroutine(this@CheckoutActivity)
            }
        }

        // Cash tender stops the reader on the IO dispatcher before processing, so no card read can
        // start a second payment. The quick buttons are disabled and the tender amount goes
        // through ticket validation.
        cashLayout.acceptCashPaymentButton.setOnClickListener {
            NABLog.d("payment option selected : CASH")
            NABLog.breadcrumb("payment option selected : CASH")
            appendMappedUserAction(UserActions.ACTION_TENDER_CASH)
            lifecycleScope.launch(coroutineDispatchers.io) { stopReaderOnExitCoroutine(this@CheckoutActivity) }

            window.decorView.hideSoftKeyboard()
            setExactNearestButtonEnable(false)
            lifecycleScope.launch { cashTicketCoroutine(binding) }
        }

        // Results come back through onActivityResult, which passes them to
        // checkAddNoteResultIntent.
        cashLayout.addNoteButton.setOnClickListener {
            openAddNotesActivity(null, null, PACoreActivity.transactionNote)
        }

        // CITI, EBT and gift card pass isCash false to ticket validation. Cash and debit pass
        // true.
        citiButton.setOnClickListener {
            NABLog.breadcrumb("payment option selected : CITI")
            lifecycleScope.launch {
                citiPayCoroutine()
            }
        }

        debitButton.setOnClickListener {
            NABLog.breadcrumb("payment option selected : DEBIT")
            lifecycleScope.launch {
                debitTransactionCoroutine()
            }
        }

        ebtSnapButton.setOnClickListener {
            NABLog.breadcrumb("payment option selected : EBT")
            lifecycleScope.launch {
                ebtSnapCoroutine()
            }
        }

        // Applies cash discounting before the gift card flow. showCardReadUI restores it when the
        // accept-mode swipe sheet reports back.
        giftCardButton.setOnClickListener {
            NABLog.breadcrumb("payment option selected : EBT")
            updateCashDiscountingState()
            lifecycleScope.launch {
                validateTicketKeyedEntryCoroutine(this@CheckoutActivity)
            }
        }

        // Gaining focus runs the expiry field's click handler, so keyboard navigation opens the
        // same entry path as a tap.
        editTextExpirationDate.onFocusChangeListener = View.OnFocusChangeListener {
            _, _ ->
            if (editTextExpirationDate.isFocused) {
                editTextExpirationDate.callOnClick()
            }
        }

        // Typing a card number hides cash and the other options so only the keyed card path
        // remains. Clearing the number brings cash back for sales and hides the detail fields
        // again.
        val manualCardChangedListener = object : ManualCardChangedListener {
            override fun onCardNumberChanged(cardNumber: String) {
                if (cardNumber.isNotEmpty()) {
                    hideCashAndOtherPaymentOptions()
                    return
                }
                if (isSale()) {
                    showCashPaymentOptions()
                }
                setCardDetailFieldsVisible(false)
            }

            override fun onCardValid(isValid: Boolean) {}
        }
        // The watchers are chained. The card number watcher manages the charge button, CVV, expiry
        // and zip. The expiry and CVV watchers move focus on to the next field.
        editTextCardNumber.addTextChangedListener(
            CardTextWatcher(
                editTextCardNumber,
                false,
                buttonCharge,
                editTextCVV,
                editTextExpirationDate,
                editTextZipCode,
                cardChangedListener = manualCardChangedListener
            )
        )
        editTextExpirationDate.addTextChangedListener(
            getExpDateTextWatcher(
                binding.buttonCharge,
                binding.editTextCardNumber,
                binding.editTextExpirationDate,
                binding.editTextCVV
            )
        )
        editTextCVV.addTextChangedListener(getCVVTextWatcher(binding.editTextCVV, binding.editTextBillingStreet, binding.editTextCardNumber))
        editTextZipCode.addTextChangedListener(getZipTextWatcher(binding.editTextZipCode))

        // Each quick cash button fills the tender amount and then switches cash payment mode on or
        // off, depending on whether a formatted exact-change amount exists.
        cashLayout.exactAmountButton.setOnClickListener {
            handleExactNearestButtonClick(
                cashLayout.exactAmountButton,
                cashLayout.editTextTenderAmount,
                cashLayout.acceptCashPaymentButton
            )
            toggleCashPaymentMode(cashLayout.exactAmountButton)
        }

        cashLayout.nearestDollarButton.setOnClickListener {
            handleExactNearestButtonClick(
                cashLayout.nearestDollarButton,
                cashLayout.editTextTenderAmount,
                cashLayout.acceptCashPaymentButton
            )
            toggleCashPaymentMode(cashLayout.exactAmountButton)
        }

        cashLayout.nearestTwentyDollarButton.setOnClickListener {
            handleExactNearestButtonClick(
                cashLayout.nearestTwentyDollarButton,
                cashLayout.editTextTenderAmount,
                cashLayout.acceptCashPaymentButton
            )
            toggleCashPaymentMode(cashLayout.exactAmountButton)
        }

        // Contactless needs a supported account before ticket validation starts the tap flow.
        contactlessButton.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_CHOOSE_CONTACTLESS)
            if (!generalApi.isSupportedAccount) {
                showAccountSetupErrorDialog(this@CheckoutActivity)
                return@setOnClickListener
            }
            lifecycleScope.launch {
                validateTicketContactlessCoroutine(this@CheckoutActivity)
            }
        }

        splitButton.setOnClickListener {
            lifecycleScope.launch {
                validateTicketSplitPaymentCoroutine(this@CheckoutActivity)
            }
        }
        // Enforces the split rule here as well, since initializeViews only ever turns the button
        // on.
        if (!isSplitPaymentAllowed()) {
            binding.splitButton.visibility =
                View.GONE
        }

        sendInvoiceButton.setOnClickListener {
            lifecycleScope.launch { validateTicketInvoiceCoroutine(this@CheckoutActivity) }
        }

        generateQrButton.setOnClickListener {
            startActivity(Intent(context, GenerateQrCodeActivity::class.java))
        }

        // Treats Done or Search, or a back key press, as submitting the loyalty code. The keyboard
        // is hidden and focus cleared before the code is applied. An empty field is submitted as
        // an empty string. Other actions return false so the default handling goes on.
        loyaltyDiscountCodeWidget.loyaltyDiscountCode.setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    var handled = false
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        handled = true
                    }
                    if (event != null) {
                        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                            handled = true
                        }
                    }

                    if (!handled) {
                        return false
                    }

                    v.hideSoftKeyboard()
                    v.clearFocus()

                    val couponToApply = v.text.toString()
                    loyaltyViewModel.applyDiscount(couponToApply)
                    return true
                }
            }
        )

        // Clears the typed code as well, so the entry field is empty when loyaltyStateCollector
        // shows it again.
        loyaltyDiscountCodeWidget.removeLoyaltyDiscount.setOnClickListener {
            loyaltyDiscountCodeWidget.loyaltyDiscountCode.setText("")
            loyaltyViewModel.removeDiscount()
        }

        // The camera capture result is handled by barcodeCaptureLauncher, which applies the
        // scanned code as a discount.
        loyaltyDiscountCodeWidget.scanLoyaltyQrCode.setOnClickListener {
            val intent = Intent(this@CheckoutActivity, CameraBarcodeCaptureActivity::class.java)
            barcodeCaptureLauncher.launch(intent)
        }

        linkCustomerLayout.removeLinkedCustomerButton.setOnClickListener {
            saleViewModel.dispatchEvent(SaleEvent.UnlinkCustomer)
        }

        // On tablets, a customer dialog opens and CustomerSelectedEvent delivers the answer. On
        // phones, CustomerListActivity is launched for a result and the reader is stopped.
        // handleCustomerSelected starts the reader again after a successful pick.
        linkCustomerLayout.linkCustomerButton.setOnClickListener {
            if (deviceUtil.isTablet()) {
                val customerListDialog = CustomerListDialogFragment.newInstance(
                    false,
                    true,
                    true,
                    false,
                    false,
                    false
                )
                customerListDialog.show(supportFragmentManager, TAG)
            } else {
                val intent = Intent(this@CheckoutActivity, CustomerListActivity::class.java).apply {
                    putExtra("returnSelectedCustomerAsResult", true)
                    putExtra("showCustomerLoyaltyStatus", true)
                    putExtra("showTransactionCount", false)
                }
                customerSelectLauncher.launch(intent)
                mReaderFactory.stopReader()
            }
        }

        linkedCustomerLoyaltyDiscountDescriptionWidget.linkedCustomerLoyaltyDiscountSwitch
            .setOnCheckedChangeListener(linkedDiscountListener)
    }

    /**
     * Closes every customer list or search dialog still attached to the fragment manager,
     * whichever one sent the selection.
     */
    private fun dismissCustomerDialogs() {
        supportFragmentManager.fragments.forEach { fragment ->
            when (fragment) {
                is CustomerListDialogFragment -> fragment.dismiss()
                is CustomerSearchFragment -> fragment.dismiss()
            }
        }
    }

    /**
     * Switches to cash-only. The reader is stopped on the IO dispatcher, the card and reader
     * sections are hidden and the note button is shown. cashPaymentMode stays true until
     * exitCashPaymentMode.
     */
    internal fun enterCashPaymentMode() = with(binding) {
        NABLog.d("enterCashPaymentMode")
        lifecycleScope.launch(coroutineDispatchers.io) { mReaderFactory.stopReader() }
        showCashOnlyLayout()
        readerInstructionViewContainer.visibility = View.GONE
        cashLayout.addNoteButton.visibility = View.VISIBLE
        cashPaymentMode = true
    }

    /**
     * Reverses enterCashPaymentMode and disables accept cash until a tender amount is entered
     * again.
     */
    internal fun exitCashPaymentMode() = with(binding) {
        NABLog.d("exitCashPaymentMode")
        lifecycleScope.launch(coroutineDispatchers.io) { mReaderFactory.startReader() }
        readerInstructionViewContainer.visibility = View.VISIBLE
        cashLayout.addNoteButton.visibility = View.GONE
        setAcceptCashButtonEnabled(false)
        showCashPaymentOptions()
        cashPaymentMode = false
    }
    /**
     * Decides by the exact-change amount alone. Non-blank text enters cash mode and blank text
     * leaves it. The button argument is not read.
     */
    private fun toggleCashPaymentMode(exactChangeButton: Button) {
        if (getExactChangeAmountFormatted().isNotBlank()) {
            enterCashPaymentMode()
        } else {
            exitCashPaymentMode()
        }
    }

    /**
     * A saved ticket without a service fee tells the shared cash discounting state to apply its
     * ticket override.
     */
    private fun overrideCashDiscountForActiveTicket() {
        val activeTicket = this.activeTicketReceipt
        if (mIsTicketActive && activeTicket != null && !activeTicket.isServiceFeeExist) {
            cashDiscountingState.ticketActiveOverrideCashDiscountingState()
        }
    }

    /**
     * Restores the mixed layout. The card number field is shown without its detail fields, the
     * cash section is shown, and the discount label appears only for a positive total with cash
     * discount enabled. The more-options section follows the ticket rules.
     */
    private fun showCashPaymentOptions() = with(binding) {
        creditCardContainerLabel.visibility = View.VISIBLE
        setCardFieldsVisible(true)
        setCardDetailFieldsVisible(false)
        cashContainerLabel.visibility = View.VISIBLE
        if (CartApi.isTotalGreaterThenZero() && settingsApi.cashDiscountEnabled) {
            cashDiscountLabel.visibility = View.VISIBLE
        }
        cashLayout.cashLayout.visibility = View.VISIBLE
        morePaymentOptionsContainerLabel.visibility = View.VISIBLE
        morePaymentLayout.visibility = View.VISIBLE
        // Hide send invoice if there is a ticket already
        updateInvoiceAndMoreOptions()
    }

    private fun getCvvText(): String {
        return binding.editTextCVV.text.toString()
    }

    /**
     * These getters return the raw keyed values that the inherited payment code reads.
     */
    internal fun getBillingStreet(): String {
        return binding.editTextBillingStreet.text.toString()
    }

    internal fun getCvv(): String {
        return binding.editTextCVV.text.toString()
    }

    /**
     * Removes the dashes CardTextWatcher inserts, so "1234-5678" becomes "12345678".
     */
    internal fun getCardNumber2(): String {
        return binding.editTextCardNumber.text.toString().replace("-", "")
    }

    /**
     * Removes the slash, so an MM/YY entry becomes MMYY.
     */
    internal fun getExpirationDate(): String {
        return binding.editTextExpirationDate.text
            .toString().replace("/", "")
    }

    /**
     * Removes the dash of a ZIP+4 entry, so "12345-6789" becomes "123456789".
     */
    internal fun getZipCode(): String {
        return binding.editTextZipCode.text
            .toString().replace("-", "")
    }

    /**
     * Switches cash discounting to the state used for non-cash flows such as cash tender and gift
     * cards, and tells the cart so totals are recalculated.
     */
    private fun updateCashDiscountingState() {
        cashDiscountingState.updateCashDiscountingState()
        cartViewModel.changeCdEnabledState(settingsApi.serviceFeeEnabledPerCheckout)
    }

    /**
     * Undoes updateCashDiscountingState. The charge button and the gift card accept sheet call it
     * so a card payment uses the restored state.
     */
    internal fun restoreCashDiscountState() {
        cashDiscountingState.restoreCashDiscountingState()
        cartViewModel.changeCdEnabledState(settingsApi.serviceFeeEnabledPerCheckout)
    }

    /**
     * The toolbar's service-fee action: the user switches cash discounting for this sale; the
     * action's text and the cash-discount label follow the new state.
     */
    private fun toggleCDPerTransaction(toolbar: MaterialToolbar, cashDiscountLabel: View) {
        cashDiscountingState.userToggledCashDiscounting()
        setCDPerTransactionActionText(toolbar)
        cashDiscountLabel.isVisible = settingsApi.serviceFeeEnabledPerCheckout
    }

    /** The reader declined the offline sale: nothing is recorded and the sale is declined. */
    internal fun handleOfflineTxnDeclined(response: TransactionResponse?, receipt: Receipt?) {
        // Only non-null values replace the stored response and receipt, so earlier ones remain
        // when the reader gives none.
        response?.let { mTransactionResponse = it }
        receipt?.let { this.receipt = it }
        paymentDeclined()
    }

    /**
     * The customer cancelled the PIN on the reader: the PIN prompt closes, the card is dropped and
     * the reader waits for a card again, still in PIN debit mode.
     */
    internal fun handlePinEntryCancelled() {
        // Only the PIN prompt is dismissed. Any other overlay stays on screen.
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.ENTER_PIN)) {
            overlayDialogManager.dismissOverlayDialog()
        }
        mCard = null
        restartReader()
    }

    /**
     * Labels the service-fee action with the opposite of the current state. onCartStateChanged
     * calls it on every cart state, and a missing menu item is skipped.
     */
    private fun updateServiceFeeMenuTitle(isServiceServiceEnabled: Boolean) = with(binding) {
        val menuItem = toolbar.menu.findItem(R.id.actionEnableOrDisableServiceFee)
        context.let {
            menuItem?.title = if (isServiceServiceEnabled) {
                getString(R.string.disable_service_fee)
            } else {
                getString(R.string.enable_service_fee)
            }
        }
    }

    /**
     * Decides how a card read proceeds. A null card is ignored. A chip card without ICC data only
     * closes the dialog. Non-PIN cards in force-PIN mode are declined. Nothing happens until
     * CartApi reports the cart ready.
     */
    internal fun processCreditCard(card: CreditCard?) {
        if (card == null) {
            return
        }

        if (card.isEmv && card.iccData.isNullOrBlank()) {
            killDialog()
            return
        }

        if (shouldDeclineInForcePinMode(card)) {
            doDeclineForNonPinDebit(card)
            return
        }
        if (CartApi.isCartReady()) {
            // Swiping a card that should be inserted takes the fallback path, which asks for the
            // chip first.
            if (card.inputType === InputType.SWIPED && card.shouldUseEMV) {
                handleFallbackSwipeAndInsertFirst(card, this)
                return
            }
            // isEmv is cleared for cards that should not use EMV and is never set to true here.
            if (!card.shouldUseEMV) {
                isEmv = false
            }
            if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)) {
                killDialog()
            }
            // In gift card load mode, the card loads value instead of paying.
            if (mTransactionMode === TransactionMode.GIFT_CARD_LOAD) {
                handleLoadGiftCardRequest(card)
            } else {
                startCreditCardProcessing(card)
            }
        }
    }

    /**
     * Leaves only the card path for a pre-authorization. When contactless is available, the
     * more-options section stays but split, CITI, debit, EBT and invoice are hidden. Otherwise the
     * whole section is hidden.
     */
    internal fun showPreAuthLayout() = with(binding) {
        creditCardContainerLabel.visibility = View.VISIBLE
        setCardFieldsVisible(true)
        cashContainerLabel.visibility = View.GONE
        cashDiscountLabel.visibility = View.GONE
        cashLayout.cashLayout.visibility = View.GONE
        if (contactlessButton.visibility == View.VISIBLE) {
            morePaymentOptionsContainerLabel.visibility = View.VISIBLE
            morePaymentLayout.visibility =
                View.VISIBLE
            splitButton.visibility = View.GONE
            citiButton.visibility = View.GONE
            debitButton.visibility = View.GONE
            ebtSnapButton.visibility = View.GONE
            sendInvoiceButton.visibility = View.GONE
        } else {
            morePaymentOptionsContainerLabel.visibility = View.GONE
            morePaymentLayout.visibility = View.GONE
        }
        updateInvoiceAndMoreOptions()
    }

    /**
     * Hides every card field and the more-options section. The cash discount label is only ever
     * turned on here, for a positive total with cash discount enabled.
     */
    private fun showCashOnlyLayout() = with(binding) {
        creditCardContainerLabel.visibility = View.GONE
        setCardFieldsVisible(false)
        cashContainerLabel.visibility = View.VISIBLE
        if (CartApi.isTotalGreaterThenZero() && settingsApi.cashDiscountEnabled) {
            cashDiscountLabel.visibility = View.VISIBLE
        }
        cashLayout.cashLayout.visibility = View.VISIBLE
        morePaymentOptionsContainerLabel.visibility = View.GONE
        morePaymentLayout.visibility = View.GONE
        updateInvoiceAndMoreOptions()
    }

    /**
     * Only acts when a ticket is active. An existing ticket cannot be invoiced, and an open tab
     * also hides the more-options section. Without a ticket nothing is changed or shown again.
     */
    private fun updateInvoiceAndMoreOptions() = with(binding) {
        activeTicketReceipt?.let {
            sendInvoiceButton.visibility = View.GONE
            if (mIsTabActive) {
                morePaymentOptionsContainerLabel.visibility = View.GONE
                morePaymentLayout.visibility = View.GONE
            }
        }
    }

    /**
     * When the ticket is unchanged and updateTicket is set, the ticket update is awaited before
     * returning, so the payment action that follows sees the updated ticket.
     */
    private suspend fun checkTicketChanged(receipt: Receipt?, isCash: Boolean, updateTicket: Boolean): Boolean {
        val changed = isTicketChanged(receipt, isCash, updateTicket)
        if (!changed && updateTicket) {
            updateActiveTicketAsync(receipt).join()
        }
        return changed
    }

    /**
     * Completes a complimentary sale through the cash path using the tender field's amount, and
     * only when isFreeItemSaleReady holds.
     */
    private fun processFreeItemSale(activity: CheckoutActivity) = with(activity.binding) {
        if (activity.isFreeItemSaleReady()) {
            activity.validateCashAmountAndProcessTxn(null, activity.getTenderedAmount(cashLayout.editTextTenderAmount, false), false, false)
        }
    }

    /**
     * Ticket, tab and receipt values are replaced only when their keys are present, so an
     * onNewIntent without them keeps the current ticket. The card, EMV and read-in-progress values
     * are always replaced, with null or false when absent.
     */
    private fun readIntentExtras(mIntentData: Intent?) {
        if (mIntentData == null) {
            return
        }
        val extras = mIntentData.extras
        if (extras != null) {
            if (extras.containsKey("isTicketActive")) {
                mIsTicketActive = mIntentData.getBooleanExtra("isTicketActive", false)
            }
            if (extras.containsKey("isTabActive")) {
                mIsTabActive = mIntentData.getBooleanExtra("isTabActive", false)
            }
            if (extras.containsKey("activeReceipt")) {
                activeTicketReceipt = IntentCompat.getParcelableExtra(mIntentData, "activeReceipt", Receipt::class.java)
            }
        }
        mCard = IntentCompat.getParcelableExtra(mIntentData, "creditCard", CreditCard::class.java)
        isEmv = mIntentData.getBooleanExtra("isEMV", false)
        cardReadInProgress = mIntentData.getBooleanExtra("cardReadInProgress", false)
        // After the card extra is removed, later reads of this same Intent no longer find the
        // card.
        mIntentData.removeExtra("creditCard")
    }

    /**
     * Consumes each one-shot effect and maps it to a dialog, a snackbar, a stored customer or a
     * card payment. Effects not listed are ignored.
     */
    private fun handleViewEffect(it: SingleEvent<ViewEffect>) {
        when (val viewEffect = it.consume()) {
            is DialogViewEffect -> {
                viewEffect.dialogContent.display(this, dialogCreator)
            }

            is SaleViewEffect.ComplimentarySale -> {
                processFreeItemSale(this)
            }

            is SaleViewEffect.PromptComplimentarySale -> {
                // Yes enables the linked discount with the complimentary flag set. No disables it.
                AlertDialog.Builder(this)
                    .setMessage(R.string.complimentary_sale)
                    .setPositiveButton(R.string.yes) { dialog, _ ->
                        saleViewModel.dispatchEvent(SaleEvent.EnableLinkedCustomerDiscount(true))
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        saleViewModel.dispatchEvent(SaleEvent.DisableLinkedCustomerDiscount)
                        dialog.dismiss()
                    }
                    .show()
            }

            is SaleViewEffect.NotifyCustomerLoyaltyDiscountAvailable -> {
                this.showSnackBarMessageLong(R.string.reward_available)
            }

            is SaleViewEffect.UpdateCustomerOnTransactionLegacy -> {
                // Copies the linked customer into the inherited field that older payment code
                // reads.
                mCustomer = viewEffect.customer
            }

            is SaleViewEffect.ProcessTransactionWithCard -> {
                // Shows the processing overlay before resuming payment with the card held by the
                // effect.
                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
                )
                processCreditCard(card = viewEffect.card)
            }

            is SaleViewEffect.PromptApplyCustomerDiscount -> {
                // The customer chooses between applying the reward now and saving it. The dialog
                // is created with false for its cancelable argument and sends one of two sale
                // events.
                showAlertDialog(
                    getString(R.string.reward_available),
                    getString(
                        R.string.apply_reward_to_purchase,
                        viewEffect.discountDescription
                    ),
                    getString(R.string.apply_reward),
                    getString(R.string.loyalty_discount_reward_option_save_for_later),
                    false,
                    { _, _ ->
                        saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount())
                    },
                    { _, _ ->
                        saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
                    }
                )
            }

            is SaleViewEffect.PromptCustomerDiscountComplimentarySale -> {
                showAlertDialog(
                    null,
                    getString(R.string.complimentary_sale),
                    getString(R.string.yes),
                    getString(R.string.no),
                    false,
                    { dialog, _ ->
                        saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount(true))
                        dialog.dismiss()
                    },
                    { dialog, _ ->
                        saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
                        dialog.dismiss()
                    }
                )
            }

            is SaleViewEffect.CustomerDiscountVerificationFailed -> {
                // Shows the failure message. Its positive button goes on to charge the carried
                // card without the discount, behind a processing overlay.
                val title = viewEffect.alertDialogContent.title
                val message = viewEffect.alertDialogContent.message
                val positiveText = viewEffect.alertDialogContent.positiveButtonText
                DialogContent.AlertDialogContent(
                    message,
                    title,
                    positiveText,
                    positiveAction = { _ ->
                        overlayDialogManager.showOverlayDialog(
                            OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
                        )
                        processCreditCard(card = viewEffect.card)
                    }
                ).display(this, dialogCreator)
            }

            else -> {}
        }
    }

    /**
     * The progress dialog is tagged with SALE_TAG so hiding it closes only the dialog this state
     * opened, not one started by a payment task.
     */
    private fun renderSaleState(viewState: SaleViewState) {
        if (viewState.showProcessing) {
            processingDialogTag = SALE_TAG
            dialogCreator.showProgressDialog(context, getString(R.string.processing))
        } else {
            if (isProcessingDialogTag(SALE_TAG)) {
                dialogCreator.dismissCurrentDialog()
            }
        }

        with(binding) {
            linkCustomerLayout.linkedCustomerInfoGroup.isVisible = viewState.customerLinked
            linkCustomerLayout.promptLinkCustomerGroup.isVisible = !viewState.customerLinked
            linkCustomerLayout.customerName.text = viewState.linkedCustomerName
            linkedCustomerLoyaltyDiscountDescriptionWidget.linkedCustomerLoyaltyDiscountDescription.text =
                viewState.customerLoyaltyDiscountDescription
            loyaltyDiscountOrRewardSectionTitle.isVisible = viewState.showCustomerLoyaltyDiscountToggle
            linkedCustomerLoyaltyDiscountDescriptionWidget.root.isVisible = viewState.showCustomerLoyaltyDiscountToggle
            // The listener is detached around the isChecked write so the redraw does not dispatch
            // an enable or disable event.
            linkedCustomerLoyaltyDiscountDescriptionWidget.linkedCustomerLoyaltyDiscountSwitch.apply {
                setOnCheckedChangeListener(null)
                isChecked = viewState.linkedCustomerDiscountEnabled
                setOnCheckedChangeListener(linkedDiscountListener)
            }
        }
    }

    /**
     * Cancelled results, results without data and results without a customer are logged and
     * ignored. The reader stopped at launch is then left as it is.
     */
    private fun onCustomerSelectResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data
        if (resultCode == RESULT_CANCELED) {
            NABLog.d(TAG, "Select customer request cancelled by user")
            return
        }
        if (data == null) {
            NABLog.d(TAG, "Expected non-null response for select customer request")
            return
        }
        val customer: Customer? = data.extras?.let { BundleCompat.getParcelable(it, "customer", Customer::class.java) }
        if (customer == null) {
            NABLog.d(TAG, "Expected non-null customer for successful response!")
            return
        }
        handleCustomerSelected(customer)
    }

    /**
     * Includes the detail fields, so showing the card section also shows expiry, CVV, street and
     * zip until onCardNumberChanged hides them.
     */
    private fun setCardFieldsVisible(visible: Boolean) {
        binding.apply {
            ivCreditCard.isVisible = visible
            editTextCardNumber.isVisible = visible
            setCardDetailFieldsVisible(visible)
            keyedTransactionDisabledNote.isVisible = visible
            buttonCharge.isVisible = visible

            optionalFieldsNote.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun setCardDetailFieldsVisible(visible: Boolean) {
        binding.apply {
            editTextExpirationDate.isVisible = visible
            editTextCVV.isVisible = visible
            editTextBillingStreet.isVisible = visible
            editTextZipCode.isVisible = visible
            keyedTransactionDisabledNote.isVisible = visible
        }
    }

    /**
     * Redraws the cart-driven views: item count, cash discount label, title with tip and
     * service-fee action text. The nearest-dollar and nearest-twenty buttons are hidden when the
     * cart has no such amount, while the exact button is always shown.
     */
    private fun onCartStateChanged(cartState: CartState) {
        with(binding) {
            Extensions.formatCartQuantity(cartQuantity, CartApi.getCartItems())
            cashDiscountLabel.text = cartState.cashDiscountDescription.getString(this@CheckoutActivity)
            cashDiscountLabel.isVisible = cartState.cashDiscountingEnabled

            toolbar.title = cartState.calculatedTotals.totalWithTip.toDollarString()
            updateServiceFeeMenuTitle(cartState.cashDiscountingEnabled)

            cashLayout.apply {
                exactAmountButton.text = cartState.cashPaymentExact
                nearestDollarButton.text = cartState.cashPaymentNearestDollar
                nearestTwentyDollarButton.text = cartState.cashPaymentNearestTwentyDollar
                nearestDollarButton.isVisible = cartState.cashPaymentNearestDollar != null
                nearestTwentyDollarButton.isVisible = cartState.cashPaymentNearestTwentyDollar != null
            }
        }
    }

    /**
     * Stores the tip from the tip screen in selectedTipAmount and the cart, then refreshes the
     * totals so the title and getAmountForReader include it. A cancelled result or a missing
     * intent changes nothing.
     */
    private fun onTipResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            result.data?.let { data ->
                selectedTipAmount =
                    Money(data.getStringExtra("tipsAmount"))
                CartApi.setTip(selectedTipAmount, true)
                cartViewModel.dispatchEvent(CartEvent.RefreshCartTotals)
            }
        }
    }

    /**
     * Handles a failed or unusual card read. The dialog is kept during a reversal, charge is
     * re-enabled, and each result gets its message or recovery flow. The reader is then restarted
     * except after retry, fallback, terminated, declined or blocked results, which leave
     * restarting to their own flows. mCard is always cleared.
     */
    internal fun handleCardReadResult(cardReadResult: CardReadResult) {
        if (!mIsReversalTransaction) {
            killDialog()
        }

        setChargeButtonEnabled(true)
        mIsWaitingForRemoveCardMessage = false

        when (cardReadResult) {
            CardReadResult.MULTIPLE_CARDS_READ -> {
                showContactlessError(R.string.one_card_only)
            }

            CardReadResult.NFC_ERROR -> {
                showContactlessError(R.string.contactless_error)
            }

            CardReadResult.SWIPE_ERROR -> {
                showOrUpdateSnackBar(getString(R.string.swipe_error_message))
            }

            CardReadResult.SWIPE_READ_ERROR -> {
                showOrUpdateSnackBar(getString(R.string.swipe_read_error_message))
            }

            CardReadResult.COMMUNICATION_ERROR -> {
                showAlertDialog(R.string.reconnect_card_reader)
            }

            CardReadResult.ICC_CARD_REMOVED -> {
                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(OverlayDialogType.EMV_CARD_REMOVED_EARLY)
                        .action1TextRes(null)
                        .build(resources)
                )
                // An early chip removal shows an overlay that closes itself after 2000 ms and
                // allows EMV processing again, so the card can be inserted anew.
                val overlayDismissDelay = 2000L
                Handler().postDelayed(
                    { overlayDialogManager.dismissOverlayDialog() },
                    overlayDismissDelay
                )
                this.mAllowEmvProcessing = true
            }

            CardReadResult.DECLINED -> {
                handleEmvDeclined(
                    this,
                    CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout),
                    Money(BigDecimal.ZERO)
                )
            }

            CardReadResult.CARD_BLOCKED -> {
                handleEmvCardBlock(this)
            }

            CardReadResult.TERMINATED -> {
                // When a declined card was kept, the transaction is updated from its ICC data
                // before the decline is shown.
                mDeclinedCard?.let {
                    updateTransactionFromOfflineDeclinedReceipt(
                        CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout),
                        Money(BigDecimal.ZERO),
                        it.iccData
                    )
                }
                paymentDeclined()
                showSnackBarMessageLong(R.string.transaction_terminated)
            }

            CardReadResult.EMV_TRY_AGAIN -> {
                showEmvErrorWithRetry()
            }

            CardReadResult.UNKNOWN_ERROR -> {
                showOrUpdateSnackBar(getString(R.string.swipe_error_message))
            }

            CardReadResult.NO_EMV_APPS -> {
                // fall back to swipe
                mIsFallbackSwipe = true
                // A card with no usable chip data falls back to swiping, and the damaged-card
                // overlay asks for the swipe. processCreditCard dismisses that overlay when the
                // next card arrives.
                showDamagedCardOverlay()
            }

            CardReadResult.INVALID_ICC_DATA,
            CardReadResult.NOT_ICC -> {
                // fall back to swipe
                mIsFallbackSwipe = true
                showDamagedCardOverlay()
            }

            CardReadResult.SEE_PHONE -> {
                showContactlessError(R.string.please_see_phone)
            }

            CardReadResult.CARD_NOT_SUPPORTED -> {
                showSnackBarMessageLong(R.string.emv_card_not_accepted)
            }

            else -> {}
        }

        when (cardReadResult) {
            CardReadResult.EMV_TRY_AGAIN, CardReadResult.NO_EMV_APPS,
            CardReadResult.INVALID_ICC_DATA, CardReadResult.NOT_ICC,
            CardReadResult.TERMINATED,
            CardReadResult.DECLINED,
            CardReadResult.CARD_BLOCKED,
            -> {
            }

            else -> {
                lifecycleScope.launch(coroutineDispatchers.io) { mReaderFactory.startReader() }
            }
        }

        mCard = null
    }

    /**
     * Replaces any waiting overlay (contactless, insert card or awaiting payment) with a
     * processing indicator. A chip read shows the EMV processing view unless one is already up. A
     * cash sale of free items totalling zero shows the complimentary message. Anything else shows
     * the generic progress dialog and mirrors it on the second screen.
     */
    private fun showProcessingDialog2(activity: CheckoutActivity) {
        if (activity.overlayDialogManager.isOverlayDialogType(OverlayDialogType.CONTACTLESS) ||
            activity.overlayDialogManager.isOverlayDialogType(
                OverlayDialogType.EMV_INSERT_CARD
            ) ||
            activity.overlayDialogManager.isOverlayDialogType(OverlayDialogType.AWAITING_CUSTOMER_PAYMENT)
        ) {
            activity.overlayDialogManager.dismissOverlayDialog()
        }

        // True when the reader reports a card present, or when the current card was inserted and
        // carries ICC data.
        val showInsertCardMessage: Boolean = activity.mReaderFactory.readerStatus ==
            ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT ||
            (activity.mCard?.inputType === InputType.EMV && activity.mCard?.iccData?.isNotEmpty() == true)

        if (activity.isEMVReadMode(showInsertCardMessage)) {
            if (!activity.overlayDialogManager.isOverlayDialogType(OverlayDialogType.PROCESSING)) {
                activity.showProcessingView(ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT)
            }
        } else if (activity.cashPaymentMode && CartApi.isCartContainFreeItemAndTotalIsZero()) {
            activity.dialogCreator.showProgressDialog(activity.context, activity.getString(R.string.process_complimentary))
        } else {
            activity.dialogCreator.showProgressDialog(activity.context, activity.getString(R.string.processing))
            activity.showSecondScreenProcessing(R.string.processing, R.string.empty_string)
        }
    }

    /**
     * Blocks both pay buttons while a payment task runs. handleErrorState and paymentDeclined turn
     * the buttons back on.
     */
    private fun showBusyState(activity: CheckoutActivity) {
        activity.setChargeButtonEnabled(false)
        activity.setAcceptCashButtonEnabled(false)
        activity.showDialog()
    }

    fun setChargeButtonEnabled(enabled: Boolean) {
        binding.buttonCharge.isEnabled = enabled
    }

    fun setAcceptCashButtonEnabled(enabled: Boolean) {
        NABLog.d("Cash button enabled: $enabled")
        binding.cashLayout.acceptCashPaymentButton.isEnabled = enabled
    }

    /**
     * The exact, nearest-dollar and nearest-twenty buttons are always enabled or disabled
     * together.
     */
    fun setExactNearestButtonEnable(enabled: Boolean) = with(binding.cashLayout) {
        exactAmountButton.isEnabled = enabled
        nearestDollarButton.isEnabled = enabled
        nearestTwentyDollarButton.isEnabled = enabled
    }

    /**
     * Leaves only keyed card entry. It runs as soon as a card number is typed.
     */
    fun hideCashAndOtherPaymentOptions() = with(binding) {
        creditCardContainerLabel.visibility = View.VISIBLE
        setCardFieldsVisible(true)
        cashContainerLabel.visibility = View.GONE
        cashDiscountLabel.visibility = View.GONE
        cashLayout.cashLayout.visibility = View.GONE
        morePaymentOptionsContainerLabel.visibility = View.GONE
        morePaymentLayout.visibility = View.GONE
        // Hide send invoice if there is a ticket already
        updateInvoiceAndMoreOptions()
    }

    /**
     * Starts the second-screen reader and shows the awaiting-payment view.
     */
    fun creditPayViewClicked(view: View) {
        appendMappedUserAction(UserActions.ACTION_SPLIT_CREDIT)
        startSecondScreenReaderAndShowAwaitingPaymentView()
    }

    /**
     * Closing the debit overlay puts the reader back to waiting for a card.
     */
    override fun dismissDebitOverlay() {
        mReaderFactory.startReader()
    }

    /**
     * Every scanned barcode is treated as a loyalty discount code. A null barcode is logged and
     * dropped.
     */
    fun handleBarcodeScan(
        barCodeScanner: BarcodeScanner?,
        barCode: String?,
        isFromBTScan: Boolean,
    ) {
        val couponToApply = barCode ?: run {
            NABLog.d(TAG, "Barcode is null")
            return
        }

        loyaltyViewModel.applyDiscount(couponToApply)
    }

    /**
     * Restarts the reader that the link-customer button stopped, then links the customer.
     */
    fun handleCustomerSelected(customer: Customer) {
        mReaderFactory.startReader()
        NABLog.d(TAG, "Select customer result: $customer")
        saleViewModel.dispatchEvent(SaleEvent.LinkCustomer(customer))
    }

    /**
     * When the reader must approve the transaction, the online result (TLV, response code, auth
     * code, EMV data and status) is sent back so the reader can finish its card session. Charge
     * comes back only for a card without a barcode, and only while the activity is still valid.
     */
    override fun handleErrorState(response: TransactionResponse?) {
        if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            mReaderFactory.sendOnlineProcessResult(
                mTransactionResponse.getTlv(),
                mResponseCode,
                mTransactionResponse.getAuthCode(),
                mTransactionResponse.getEmvData(),
                mTransactionResponse.getStatusCode()
            )
        }
        val card = mCard
        if (card != null && card.barcode.isNullOrBlank() && isActivityValid()) {
            setChargeButtonEnabled(true)
        }
        if (isActivityValid()) {
            setExactNearestButtonEnable(true)
        }
    }

    /**
     * Chooses the next screen after an approval. With no next activity given, PIN debit, pre-auth
     * and sale each follow their own path. A given next activity is used directly unless the
     * authorization was partial. A partial approval headed for receipt options, outside a tab,
     * starts split tender for the rest. Otherwise the authorized amount is passed on as
     * "paymentAmount".
     */
    override fun handlePaymentApproved(response: TransactionResponse?, nextActivity: Class<*>?) {
        if (nextActivity == null) {
            if (isPinDebitCard(mCard)) {
                onPinDebitApproved(this, transactionId, null)
            } else if (isPreAuth()) {
                overlayDialogManager.dismissOverlayDialog()
                if (settingsApi.isReceiptOptionsScreenDefault) {
                    navigateNextScreenAfterApproval(
                        ReceiptOptionsActivityFactory.receiptOptionsActivityByTheme,
                        transactionId,
                        null,
                        false
                    )
                } else {
                    closeProperly()
                }
            } else if (isSale()) {
                // Treated as false when the transaction is not a credit card transaction.
                val tipPrompted = (transaction as? ReceiptCreditCardTransaction)?.tipPrompted() ?: false
                // Signature screen required by the card?
                if (isSignatureOnScreenRequired()) {
                    // Signature is needed. The combined tip and signature screen is used unless a
                    // tip was already prompted, in which case only the signature screen opens.
                    if (!tipPrompted) {
                        navigateNextScreenAfterApproval(
                            TipSignActivityFactory.getTipSignActivityByTheme("", isPartialAuthorization(this.transaction)),
                            transactionId,
                            null,
                            false
                        )
                    } else {
                        navigateNextScreenAfterApproval(
                            TipSignActivityFactory.getSignOnlyActivityByTheme(),
                            transactionId,
                            null,
                            false
                        )
                    }
                } else if (settingsApi.isReceiptOptionsScreenDefault) {
                    navigateNextScreenAfterApproval(
                        ReceiptOptionsActivityFactory.receiptOptionsActivityByTheme,
                        transactionId,
                        null,
                        false
                    )
                } else {
                    // Without signature or receipt options, the receipt is printed according to
                    // the settings, or the screen is closed.
                    printReceiptBySettingOrCloseProperly(false)
                }
            }
        } else if (!isPartialAuthorization(this.transaction)) {
            navigateNextScreenAfterApproval(nextActivity, transactionId, null, false)
        } else if (nextActivity == ReceiptOptionsActivityFactory.receiptOptionsActivityByTheme &&
            !mIsTabActive
        ) {
            startSplitTenderForPartialAuthorization(receipt)
        } else {
            (transaction as? ReceiptCreditCardTransaction)?.let {
                // The next screen receives the authorized amount as a plain string, not the cart
                // total.
                navigateNextScreenAfterApproval(nextActivity, transactionId, bundleOf("paymentAmount" to it.getAuthorizedAmount().toPlainString()), false)
            }
        }
    }

    override fun handleResponse(response: Any?) {
        super.handleResponseCommon(response)
    }

    /**
     * Handles results from launches that do not use the result launchers. Barcode captures go to
     * the camera scanner, and note results go to checkAddNoteResultIntent. For any other result
     * that was not cancelled, a "cardDeclined" extra sets the declined flag and drops the card.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Consts.RESULT_BARCODE_CAPTURE -> {
                data?.let {
                    val barcodeScanner = barcodeScannerApi.cameraBarcodeScanner
                    barcodeScanner?.handleOnActivityResult(requestCode, resultCode, it)
                }
            }

            21 -> data?.let { checkAddNoteResultIntent(requestCode, resultCode, it) }

            else -> data?.let {
                val bundle = it.extras
                if (resultCode != RESULT_CANCELED) {
                    if (bundle != null && bundle.containsKey("cardDeclined")) {
                        mIsTransactionDeclined = bundle.getBoolean("cardDeclined")
                        if (mIsTransactionDeclined) {
                            mCard = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Back is ignored while an overlay is showing, so the user cannot leave mid-payment. After a
     * decline, the result is recorded before closing.
     */
    public override fun onBackPressed() {
        if (!areOverlaysVisible()) {
            if (mIsTransactionDeclined) {
                setActivityResult()
            }
            super.onBackPressed()
        }
    }

    public override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.checkout_menu, menu)
    }

    /**
     * Delivered on the main thread by EventBus while registered. A null customer only closes the
     * customer dialogs, and any other customer is linked first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomerSelectedEvent(customerSelectedEvent: CustomerSelectedEvent) {
        val customer = customerSelectedEvent.customer
        when (customer) {
            null -> {
                dismissCustomerDialogs()
            }

            else -> {
                saleViewModel.dispatchEvent(SaleEvent.LinkCustomer(customer))
                dismissCustomerDialogs()
            }
        }
    }

    /**
     * Unregisters from EventBus and releases the scanner before the base teardown.
     */
    override fun onDestroy() {
        eventBusWrapper.unregister(this)
        barcodeScannerApi.disconnectAndReleaseScanner()
        super.onDestroy()
    }

    /**
     * Payment stops for the loyalty decision. The overlay closes and the customer and card go to
     * the sale view model. ProcessTransactionWithCard and CustomerDiscountVerificationFailed
     * effects carry a card back to processCreditCard.
     */
    override fun onExecutePaymentInterruptedLoyaltyRewardAvailableForCustomer(
        customer: Customer,
        card: CreditCard,
    ) {
        overlayDialogManager.dismissOverlayDialog()
        saleViewModel.dispatchEvent(
            SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(
                customer,
                card
            )
        )
    }

    /**
     * Starts a scan from a terminal's hardware key. On one model, the camera key starts a guarded
     * scan on the IO dispatcher behind a progress dialog, and a blank result counts as cancelled.
     * On two other models, the key code checked here starts a camera scan. Both branches consume
     * the key, and other keys go to the base class.
     */
    public override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when {
            deviceUtil.isPaxE600MTerminal && keyCode == KeyEvent.KEYCODE_CAMERA -> {
                if (keyScanInProgress.compareAndSet(false, true)) {
                    // Now spin on the Dialog until we get result from scanner.
                    dialogCreator.showProgressDialog(context, getString(R.string.scan_upc_cancel))
                    lifecycleScope.launch(coroutineDispatchers.io) {
                        NABLog.d(TAG, "Starting Q10 barcode scan from the orange button for E600Mini")
                        val result = barcodeScannerApi.scanQ10BarCode()
                        keyScanInProgress.set(false)
                        dialogCreator.dismissCurrentDialog()
                        when {
                            result.barcodeScanned.isNullOrBlank() -> {
                                NABLog.d(TAG, "Q10 UPC scan was cancelled")
                            }

                            else -> {
                                handleBarcodeScan(result.barCodeScanner, result.barcodeScanned, result.fromBTScan)
                            }
                        }
                    }
                }
                return true
            }

            (deviceUtil.isPaxA920ProTerminal || deviceUtil.isPaxA77Terminal) && keyCode == 138 -> {
                // Scan barcode behind the orange button
                lifecycleScope.launch(coroutineDispatchers.io) {
                    NABLog.d(TAG, "Starting barcode scan from the orange button for A920Pro or A77")
                    barcodeScannerApi.cameraScanBarcode()
                }
                return true
            }

            else -> {
                return super.onKeyUp(keyCode, event)
            }
        }
    }

    /**
     * The service-fee action toggles cash discounting and updates the cart. The other two actions
     * toggle instant funding and cart tax. Unknown items return false.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.actionEnableOrDisableServiceFee -> {
                toggleCDPerTransaction(binding.toolbar, binding.cashDiscountLabel)
                cartViewModel.changeCdEnabledState(settingsApi.serviceFeeEnabledPerCheckout)
                return true
            }

            R.id.action_instant_funding -> {
                appendMappedUserAction(UserActions.ACTION_SELECT_INSTANT_FUNDING_SALE)
                toggleInstantFundingFlagAndIcon(menuItem)
                return true
            }

            R.id.actionEnableOrDisableTax -> {
                handleTaxDisableOnCartToggle(menuItem)
                return true
            }
        }
        return false
    }

    /**
     * A new intent updates the ticket and card values without recreating the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        NABLog.d(TAG, "CheckoutActivity onNewIntent")
        readIntentExtras(intent)
    }

    /**
     * The dialog is closed before the pause tasks run.
     */
    override fun onPause() {
        killDialog()
        performAppPauseTask()
        super.onPause()
    }

    /**
     * Refreshes the tax toggle for the ticket state whenever the menu is prepared, including after
     * invalidateMenu in onResume.
     */
    override fun onPrepareMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.actionEnableOrDisableTax)
        setUpDisableTaxOnCartMenuItem(menuItem, mIsTicketActive)
        super.onPrepareMenu(menu)
    }

    /**
     * Registers for EventBus, then may send the customer to the tip screen first. The tip screen
     * opens when mDeviceUtil flags the terminal type, no tab is open, tips are enabled and taken
     * before the transaction, and none has been prompted yet. Returning early skips scanner setup
     * and the resume tasks until the next onResume.
     */
    override fun onResume() {
        super.onResume()

        eventBusWrapper.register(this)
        with(binding) {
            cartButton.visibility = View.VISIBLE
            Extensions.formatCartQuantity(cartQuantity, CartApi.getCartItems())

            if (!isTabOpened() && mDeviceUtil.isPaxESeriesTerminal &&
                settingsApi.tipBeforeTransaction &&
                !tipPrompted() &&
                settingsApi.tipEnabled
            ) {
                val intent = Intent(
                    this@CheckoutActivity,
                    TipSignActivityFactory.getTipSignActivityByTheme(null, false)
                )
                intent.putExtra("creditCard", mCard)
                intent.putExtra("receipt", receipt)
                intent.putExtra("isTicketActive", mIsTicketActive)
                intent.putExtra("isTabActive", mIsTabActive)
                intent.putExtra("activeReceipt", mActiveTicketReceipt)
                intent.putExtra("isEMV", isEmv)
                intent.putExtra("isSplitTenderTransaction", false)
                // Passes the cart total without a tip, since the tip is the value this screen
                // returns.
                intent.putExtra("paymentAmount", CartApi.getTotal().toPlainString())
                intent.putExtra("tipBeforeTransaction", true)
                prepareCommonIntent(intent)
                tipSignLauncher.launch(intent)
                return
            }
            barcodeScannerApi.initializeBarcodeScanner(
                true,
                CameraBarcodeCaptureActivity::class.java,
                barcodeListener
            )
            performAppResumeTask()
            // The Bluetooth scanner is disconnected when no transaction barcode is in progress.
            if (mTransactionBarcode.isNullOrEmpty()) {
                barcodeScannerApi.disconnectBluetoothScanner()
            }
            resumeDebitTransaction()
            invalidateMenu()
        }
    }

    /**
     * Starts processing once the screen is visible, taking the first matching case. Test drive
     * processes a passed-in card or a free sale. An unsupported account gets an error. A passed-in
     * chip, contactless or swiped card with a ready cart is processed online, or handled offline
     * without a connection. Otherwise a free sale is completed or an open tab is closed.
     */
    override fun onStart() {
        super.onStart()
        when {
            generalApi.isTestDrive -> {
                mCard?.let { processCreditCard(it) } ?: run {
                    if (isFreeItemSaleReady()) {
                        validateCashAmountAndProcessTxn(null, getTenderedAmount(binding.cashLayout.editTextTenderAmount, false), false, false)
                    }
                }
            }

            !generalApi.isSupportedAccount -> {
                showAccountSetupErrorDialog(this)
            }

            mCard?.let { it.isEmvContactlessOrMagSwipe && CartApi.isCartReady() } == true -> {
                if (connectivityVerifier.isConnectedToInternet) {
                    processCreditCard(mCard)
                } else {
                    handleOfflineScenario(CardReadResult.SWIPE_SUCCESS, mCard)
                }
            }

            else -> {
                when {
                    isFreeItemSaleReady() -> {
                        validateCashAmountAndProcessTxn(null, getTenderedAmount(binding.cashLayout.editTextTenderAmount, false), false, false)
                    }
                    isTabOpened() -> {
                        mCurrentPaymentMode = PayMode.CREDIT
                        when {
                            connectivityVerifier.isConnectedToInternet -> {
                                // A tab is closed through the tip screen when tips are required
                                // and may be taken with the payment. Otherwise it is closed
                                // directly.
                                if (isTipOnScreenRequired() && settingsApi.isPaymentAndTipsTogetherAllowed) {
                                    startTipActivity(null)
                                } else {
                                    executeCloseTabPaymentTask(ticketTabToClose, activeTicketReceipt, Money.ZERO, this)
                                }
                            }

                            else -> {
                                showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.CONNECTION_ERROR, mTransactionResponse)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With receipt options as default or a signature needed, the stored next activity is passed to
     * handlePaymentApproved. When no activity is stored, or neither condition holds, split tender
     * starts for the rest of the amount.
     */
    override fun continueAfterPartialAuth() {
        if (settingsApi.isReceiptOptionsScreenDefault || isSignatureOnScreenRequired()) {
            mStartActivity?.let {
                handlePaymentApproved(null, it)
                return
            }
        }
        startSplitTenderForPartialAuthorization(receipt)
    }

    /**
     * Brings both pay paths back, closes the overlay and shows the decline view.
     */
    override fun paymentDeclined() {
        setChargeButtonEnabled(true)
        setExactNearestButtonEnable(true)
        overlayDialogManager.dismissOverlayDialog()
        showDeclineViewRetail()
    }

    override fun resetLinkedCustomer() {
        saleViewModel.resetLinkedCustomer()
    }

    /**
     * In accept mode, a tip screen may open first and the sheet is skipped. The sheet's listener
     * restores cash discounting in accept mode. Once the sheet is destroyed, the reader is
     * restarted through StartReaderDelayed on the IO dispatcher.
     */
    override fun showCardReadUI(mode: GiftCardMode) {
        if (mode == GiftCardMode.ACCEPT && startTipActivityForGiftCard()) {
            return
        }
        GiftCardSwipeBottomSheetFragment
            .newInstance(
                mode = mode,
                receipt = activeTicketReceipt
            )
            .apply {
                setListener {
                    if (mode == GiftCardMode.ACCEPT) {
                        restoreCashDiscountState()
                    }
                }
                lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        this@CheckoutActivity.lifecycleScope.launch(coroutineDispatchers.io) {
                            StartReaderDelayed(this@CheckoutActivity)()
                        }
                    }
                })
            }.show(supportFragmentManager, "giftCardSwipeFragment")
    }

    /**
     * Nothing is shown over a decline. The dialog is posted to the UI thread because callers may
     * run elsewhere.
     */
    override fun showDialog() {
        NABLog.d(TAG, "showDialog")
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            runOnUiThread { showProcessingDialog2(this) }
        }
    }

    /**
     * Shows the load sheet and returns it, so the caller can track or dismiss it.
     */
    override fun showLoadCardReadUI(mode: GiftCardMode, amount: Money, loadQuantity: Int): Fragment =
        GiftCardSwipeBottomSheetFragment.newInstance(
            mode,
            loadQuantity,
            amount
        ).apply {
            show(supportFragmentManager, "giftCardSwipeFragment")
        }

    /**
     * Ignored while a decline is on screen. Otherwise the card is stored, then either the PIN is
     * requested or a CREDIT payment request is built with the chosen tip.
     */
    override fun startCreditCardProcessing(creditCard: CreditCard) {
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            mCard = creditCard
            if (shouldAskForPin()) {
                askForPin(mCard, this)
            } else {
                handleTipsAndPaymentProcessing(
                    PaymentRequest.Builder().creditCard(mCard)
                        .payMode(PayMode.CREDIT)
                        .tipAmount(selectedTipAmount)
                        .build()
                )
            }
        }
    }

    /**
     * Ignored once the activity is no longer valid. A chip card waits for the remove-card message.
     * The dialog stays up while the reader still needs the online result from handleErrorState.
     */
    override fun taskComplete() {
        if (!isActivityValid()) return
        isPaymentProcessing = false
        if (isEmvCard()) {
            mIsWaitingForRemoveCardMessage = true
        }
        if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard).not()) {
            killDialog()
        }
    }

    /**
     * Payment tasks may start off the main thread, so the busy state is posted to the UI thread.
     */
    override fun taskStart() {
        runOnUiThread { showBusyState(this) }
    }

    override fun taskCancelled() {}

    /**
     * Cash passes isCash true. The discount state is updated before the tendered amount is
     * processed.
     */
    private suspend fun cashTicketCoroutine(binding: ActivityCheckoutBinding) {
        validateTicketAndContinue(true) {
            updateCashDiscountingState()
            validateCashAmountAndProcessTxn(null, getTenderedAmount(binding.cashLayout.editTextTenderAmount, false), false, false)
        }
    }

    private suspend fun citiPayCoroutine() {
        validateTicketAndContinue(false) {
            openCitiPay()
        }
    }

    private suspend fun debitTransactionCoroutine() {
        validateTicketAndContinue(true) {
            startDebitTransaction()
        }
    }

    private suspend fun ebtSnapCoroutine() {
        validateTicketAndContinue(false) {
            openEbtSnap()
        }
    }

    /**
     * Wrappers that let reader-driven code reuse ticket validation. The callback runs as cash-like
     * when isCash is true, and the fallback variant passes false.
     */
    suspend fun readerCallbackCoroutine(callback: () -> Unit) {
        validateTicketAndContinue(true) {
            callback.invoke()
        }
    }

    suspend fun readerFallbackCoroutine(callback: () -> Unit) {
        validateTicketAndContinue(false) {
            callback.invoke()
        }
    }

    suspend fun startReaderCoroutine() {
        mReaderFactory.startReader()
    }

    /**
     * With no active ticket, the action runs at once. Otherwise the ticket is checked for changes,
     * with the linked-discount switch deciding whether it is updated first. When changes are
     * found, the user is asked to save the ticket and the action does not run. For example, a
     * ticket edited in the cart but not saved gets the message.
     */
    @VisibleForTesting
    suspend fun validateTicketAndContinue(isCash: Boolean, action: suspend () -> Unit) {
        if (!mIsTicketActive) {
            action()
            return
        }
        val transactionReceipt = activeTicketReceipt
        val showLinkedDiscount = binding.linkedCustomerLoyaltyDiscountDescriptionWidget.linkedCustomerLoyaltyDiscountSwitch.isChecked
        val showSaveTicketMessage = checkTicketChanged(transactionReceipt, isCash, showLinkedDiscount)
        if (showSaveTicketMessage) {
            showSnackBarMessageLong(R.string.please_save_ticket)
        } else {
            action()
        }
    }

    companion object {
        val TAG: String = CheckoutActivity::class.java.simpleName

        const val SELECT_CUSTOMER_REQUEST = 3
        const val CHECKOUT_REQUEST = 2
        /**
         * Tags the sale processing dialog so renderSaleState dismisses only that dialog.
         */
        const val SALE_TAG = "Sale"
        const val LOYALTY_TAG = "Loyalty"
    }
}
