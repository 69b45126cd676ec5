/*
 * Runs the keypad-driven terminal sale screen: it hosts the sale and cart fragments, turns
 * payment-button taps into tenders, and reacts to effects sent by the sale, cart and loyalty view
 * models. Most tender handlers first put the keypad amount into an empty cart as its only item and
 * check that an amount or cart is ready. Credit, manual and gift-card tenders may first go through
 * a tip screen; its result refreshes the cart, and the cart model's StartCardRead effect then
 * resumes the tender saved in pendingPaymentMode. Charge-amount changes come back from the cart
 * view model into mQuickSaleAmount, which restarts the reader and refreshes the second-screen cart
 * through a debouncer. Reader, second-screen and cart listeners are attached in
 * startReaderListener and on resume, and detached in stopReaderListener and on pause.
 */
package com.jalrorex.ui.terminal.sale

import com.jalrorex.reader.interfaces.showSecondScreenChoice
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.Consts
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.releaseBarcodeScanner
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.domain.util.debounce
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.paengine.R as EngineR
import com.jalrorex.panywhere.presentation.R as PresentationR
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.util.showSafely
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewState
import com.jalrorex.presentation.viewmodels.sale.SaleEvent
import com.jalrorex.presentation.viewmodels.sale.SaleViewEffect
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartEvent
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartState
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartViewEffect
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartViewModel
import com.jalrorex.presentation.views.LoyaltyDiscountCodeEntryBottomSheet
import com.jalrorex.presentation.views.interfaces.GiftCardHandler
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import com.jalrorex.reader.enums.ContactlessType
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.ui.navigation.LeftNavigationDrawerFragment
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.ui.terminal.cart.TerminalCartBottomSheet
import com.jalrorex.ui.terminal.cart.TerminalCartFragment
import com.jalrorex.ui.terminal.interfaces.ICartBehaviourListener
import com.jalrorex.ui.terminal.interfaces.IHomeBehaviour
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Screen controller that also acts as the listener for its fragments, cart bottom sheets and
 * gift-card sheets, so those call back into the methods below.
 */
@Suppress("DEPRECATION")
class TerminalHomeActivity : AbstractHomeActivity(), IHomeBehaviour, ICartBehaviourListener, GiftCardHandler {
    private var saleFragment: TerminalSaleFragment? = null
    private var cartFragment: TerminalCartFragment? = null
    /**
     * Bottom-sheet references are nulled by clearBottomSheetReferences on dismiss and destroy;
     * they are rebuilt on demand, and restoreBottomSheetListeners finds recreated sheets by tag
     * rather than through these fields.
     */
    private var cartBottomSheet: TerminalCartBottomSheet? = null
    private var saleBottomSheet: TerminalSaleBottomSheetFragment? = null
    private var debitPayBottomSheet: TerminalDebitPayBottomSheet? = null
    /**
     * Recomputed only by updatePaymentButtonVisibility, so shouldHideApplePay,
     * shouldHideSamsungPay and openMorePaymentTypesView read the value from its most recent run.
     */
    private var useCompactPaymentLayout: Boolean = false
    /**
     * Tender to resume after the tip screen, set in startTipActivityIfNeeded. While it is
     * non-null, removeStaleCartItem keeps the keypad item and shouldResetReaderOnResume returns
     * false. handleCartViewEffect clears it once the StartCardRead effect arrives.
     */
    private var pendingPaymentMode: CreditEntryMode? = null
    private var cashFlowStarted: Boolean = false
    /**
     * Number of back-to-back EMV card-error statuses seen by showEmvErrorView; it goes back to 0
     * when a different status is reported or when it reaches 3.
     */
    private var emvErrorCount: Int = 0
    private val processingFlag: AtomicBoolean = AtomicBoolean(false)

    /**
     * Decides which wallet sheet showContactlessView opens; OTHER_NFC opens none.
     */
    @VisibleForTesting
    var mContactlessType: ContactlessType = ContactlessType.OTHER_NFC

    private val loyaltyProgramViewModel by viewModel<LoyaltyProgramViewModel>()
    private val terminalCartViewModel by viewModel<TerminalCartViewModel>()
    private val saleViewModel: SaleViewModel by viewModel<SaleViewModel>()

    private val transactionState by inject<TransactionState>()
    private val cashDiscountingState by inject<CashDiscountingState>()
    private val barcodeScannerApi by inject<BarcodeScannerFactory>()

    /**
     * Shows the cart on the second screen, debounced with a 600 ms window on the lifecycle scope,
     * so that a burst of changes, such as toggling tax and then service fee, can end in a single
     * showCart. PAX E-series readers are skipped.
     */
    private val cartRefreshDebouncer: (Unit) -> Unit = debounce(600L, lifecycleScope) {
        if (mReaderFactory.isPaxESeriesReader) return@debounce
        mReaderFactory.secondScreenService?.showCart()
    }

    /**
     * Camera scan used for loyalty QR codes on devices without the code-entry sheet; the result
     * goes to onBarcodeScanResult.
     */
    private val barcodeScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onBarcodeScanResult(result)
    }

    /**
     * Handed to initializeBarcodeScanner on every onResume. A successful scan is only logged here,
     * while connect, disconnect, error and cancel events are forwarded to the handlers.
     */
    private var barcodeScannerListener = object : BarcodeScannerListener {
        override fun onInitialize() {
            NABLog.d(logTag, "onInitialize")
        }

        override fun onConnected() {
            NABLog.d(logTag, "onConnected")
            handleBarcodeConnected()
        }

        override fun onDisconnected() {
            NABLog.d(logTag, "onDisconnected")
            handleBarcodeDisconnected()
        }

        override fun onError(error: String?) {
            NABLog.d(logTag, "barcodeScannerListener onError $error")
            handleScanError(error)
        }

        override fun onBarcodeScanSuccessful(data: String?, barcodeScanner: BarcodeScanner?, btScan: Boolean) {
            NABLog.d(logTag, "onBarcodeScanSuccessful $data from BTScan $btScan")
        }

        override fun onBarcodeScanCancelled() {
            NABLog.d(logTag, "onBarcodeScanCancelled")
            handleBarcodeScanCancelled()
        }
    }

    /**
     * Displays any dialog content in each loyalty state the collector receives; states without
     * dialog content show nothing.
     */
    private val loyaltyStateCollector = FlowCollector<LoyaltyProgramViewState> { state ->
        state.dialogContent?.display(context, dialogCreator)
    }

    /**
     * Tip-before-transaction screen; its result continues the pending tender through
     * onTipActivityResult.
     */
    private val tipSignLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        onTipActivityResult(result)
    }

    /**
     * Kept as a field so the sale view model's effects are always observed by the same Observer
     * instance.
     */
    private val viewEffectObserver = Observer<SingleEvent<ViewEffect>> { event: SingleEvent<ViewEffect> ->
        dispatchViewEffect(event)
    }

    /**
     * Order matters: the base setup runs first, and the method stops if the activity is finishing
     * or is being restarted for invalid settings. The layout is set before setUpViews because
     * setUpViews looks up the fragment containers and payment views in it.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        if (isFinishing) return
        if (restartOnSettingsInvalid()) return

        setContentViewNoMargin(R.layout.activity_terminal_home)
        setUpViews()
        getReaderFirmwareUpdateInfo()
        mCallBack = this

        // A "saleMode" extra overrides the shared transaction mode; without the key the mode is
        // left as it is.
        intent.extras?.let { extras ->
            if (extras.containsKey("saleMode")) {
                transactionState.setTransactionMode(
                    BundleCompat.getSerializable(
                            extras,
                            "saleMode",
                            TransactionMode::class.java,
                        ),
                )
            }
        }

        displayTutorialActivityTutorialIfFirstTime()

        // The cart view model observes the activity lifecycle, and its effects and state are
        // observed only while this activity is active.
        lifecycle.addObserver(terminalCartViewModel)
        terminalCartViewModel.viewEffects.observe(this) { event -> handleCartViewEffect(event) }
        terminalCartViewModel.viewState.observe(this) { state -> onCartStateChanged(state) }

        // Loyalty state is collected for as long as the lifecycle scope lives, so its dialogs can
        // appear at any point during the sale.
        lifecycleScope.launch {
            loyaltyProgramViewModel.uiState.collect(loyaltyStateCollector)
        }
        // The loyalty model triggers QR scanning and complimentary sales through these callbacks
        // instead of through view effects.
        loyaltyProgramViewModel.onScanQRCode = { onScanQrCodeRequested() }
        loyaltyProgramViewModel.onProcessComplimentarySale = { onComplimentarySaleRequested() }

        saleViewModel.viewEffects.observe(this, viewEffectObserver)
    }

    /**
     * Both fragments are placed in one transaction. The cart fragment exists only when the layout
     * has a cartFragmentContainer; otherwise the cart is shown as a bottom sheet when the ShowCart
     * effect arrives.
     */
    private fun setUpViews() {
        val drawerFragment = supportFragmentManager.findFragmentById(R.id.left_navigation_drawer)
        mLeftNavigationDrawerFragment = drawerFragment as? LeftNavigationDrawerFragment
        val transaction = supportFragmentManager.beginTransaction()
        // With no transaction mode set, the sale screen starts in SALE mode.
        val fragment = TerminalSaleFragment.newInstance(this, mTransactionMode ?: TransactionMode.SALE)
        saleFragment = fragment
        transaction.replace(R.id.sellFragmentContainer, fragment)
        // The drawer is hooked up when the sale fragment starts, because commit() is asynchronous
        // and the fragment's toolbar does not exist yet at this point.
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Hooks the navigation drawer to the sale screen's toolbar
            override fun onStart(owner: LifecycleOwner) {
                fragment.getToolbar()?.let { setupDrawerLayout(it) }
            }
        })
        if (findViewById<View>(R.id.cartFragmentContainer) != null) {
            val cart = TerminalCartFragment.newInstance(mTransactionMode ?: TransactionMode.SALE)
            cartFragment = cart
            transaction.replace(R.id.cartFragmentContainer, cart)
        }
        transaction.commit()
        // On phones the payment views are registered with the base class before visibility is
        // computed, because the Apple and Samsung Pay checks need those views to be non-null.
        if (!deviceUtil.isTablet()) {
            setCreditPayView(findViewById<View>(R.id.credit_pay_view))
            setApplePayView(findViewById<View>(R.id.apple_pay_view))
            setSamsungPayView(findViewById<View>(R.id.samsung_pay_view))
            setDebitPayView(findViewById<View>(R.id.debit_view))
            updatePaymentButtonVisibility()
        }
        // Restores the stored amount into the keypad fragment.
        saleFragment?.setAmount(mAmount)
        updatePaymentButtonVisibility()
    }

    private fun handleProcessTransactionWithCard(effect: SaleViewEffect.ProcessTransactionWithCard) {
        // The card is the first component of the effect and is charged directly.
        val (card) = effect
        handleCreditCardPayment(card)
    }

    /**
     * On devices with a second screen, any pending second-screen input is cancelled with a
     * callback that shows the on-device dialog. At the same time a coroutine on the IO dispatcher
     * asks the customer on the second screen, with a 100-second timeout. On other devices only the
     * on-device dialog appears.
     */
    private fun promptApplyCustomerDiscount(effect: SaleViewEffect.PromptApplyCustomerDiscount) {
        overlayDialogManager.dismissOverlayDialog()

        if (deviceUtil.isSecondScreenSupportedDevice()) {
            promptCancelSecondScreenInput(
                { showDiscountPromptAfterCancel(effect) },
                OverlayDialogType.AWAITING_CUSTOMER_LOYALTY,
            )
            val secondScreenService = get<ISecondScreenService>()
            val coroutineDispatchers = get<CoroutineDispatchers>()

            lifecycleScope.launch(coroutineDispatchers.io) {
                val title = getString(PresentationR.string.loyalty_discount_reward_available)
                val confirmationMessage = getString(PresentationR.string.loyalty_discount_reward_option_save_for_later)
                val option1Message = getString(PresentationR.string.loyalty_discount_reward_option_apply_discount, effect.discountDescription)
                // The PAX E600M terminal gets no "go back" option on the second screen.
                val option2Message = if (deviceUtil.isPaxE600MTerminal()) null else getString(R.string.go_back)

                val result = secondScreenService.showSecondScreenChoice(
                    title,
                    option1Message,
                    confirmationMessage,
                    cancellable = option2Message,
                    timeoutSeconds = 100,
                )

                // If the call fails, option 2 is used, so the reward is saved for later. Option 1
                // applies it; 2 or -1 saves it; any other value does nothing.
                val selectedOption = result.getOrDefault(2)
                when (selectedOption) {
                    1 -> saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount(false))
                    2, -1 -> saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
                }
            }
        } else {
            showApplyDiscountDialog(effect)
        }
    }

    private fun showDiscountPromptAfterCancel(effect: SaleViewEffect.PromptApplyCustomerDiscount) {
        showApplyDiscountDialog(effect)
    }

    /**
     * On-device choice: the positive button applies the reward with the default argument, and the
     * negative button saves it for later.
     */
    private fun showApplyDiscountDialog(effect: SaleViewEffect.PromptApplyCustomerDiscount) {
        showAlertDialog(
            getString(R.string.reward_available),
            getString(R.string.apply_reward_to_purchase, effect.discountDescription),
            getString(R.string.apply_reward),
            getString(R.string.loyalty_discount_reward_option_save_for_later),
            false,
            { _, _ ->
                saleViewModel.dispatchEvent(SaleEvent.ApplyCustomerDiscount())
            },
            { _, _ ->
                saleViewModel.dispatchEvent(SaleEvent.SaveCustomerDiscountForLater)
            },
        )
    }

    /**
     * Complimentary-sale confirmation: "yes" applies the discount with true and "no" saves it for
     * later. Both handlers dismiss the dialog themselves.
     */
    private fun promptComplimentarySale() {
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
            },
        )
    }

    /**
     * Sheets that the fragment manager brings back after recreation have no listeners attached, so
     * they are found by the same tags used when they were shown and wired back to this activity.
     */
    private fun restoreBottomSheetListeners() {
        val cartTag = "tag_terminal_cart_bottom_sheet"
        val debitTag = "tag_terminal_debit_pay_bottom_sheet"
        val saleTag = "tag_terminal_sale_bottom_sheet"

        (supportFragmentManager.findFragmentByTag(cartTag) as? TerminalCartBottomSheet)?.apply {
            setListener(this@TerminalHomeActivity)
            cartBehaviourListener = this@TerminalHomeActivity
        }
        (supportFragmentManager.findFragmentByTag(debitTag) as? TerminalDebitPayBottomSheet)?.apply {
            setListener(this@TerminalHomeActivity)
        }
        (supportFragmentManager.findFragmentByTag(saleTag) as? TerminalSaleBottomSheetFragment)?.apply {
            setListener(this@TerminalHomeActivity)
        }
    }

    /**
     * Removes only the first cart item, and only when it is not a gift card and no tender is
     * waiting on the tip screen; a null item is kept too. For example, if the keypad item was
     * added by a tender tap and the sheet was closed without a card, the item is removed, so the
     * next tap adds a fresh one at the current amount.
     */
    private fun removeStaleCartItem() {
        val items = CartApi.getCartItems()
        if (items.isNotEmpty()) {
            val item = items[0]
            if (item?.isGC() == false && pendingPaymentMode == null) {
                CartApi.removeFromCart(item)
            }
        }
    }

    /**
     * Puts the keypad amount into the empty cart as its one item before a tender starts, taxed as
     * the tax toggle says; [serviceFeeEnabled] lets the checkout's service fee apply to it.
     */
    @JvmOverloads
    fun addTerminalSaleAmountToCart(serviceFeeEnabled: Boolean = false) {
        // The keypad amount goes in as an open, non-custom item. The third flag is true only when
        // the caller asks for it and the per-checkout service fee is on; with the setting off it
        // is false.
        addTerminalSaleAmountToCart(
            mQuickSaleAmount, mIsTaxEnabled, serviceFeeEnabled && settingsApi.serviceFeeEnabledPerCheckout, true, false,
        )
    }

    /** Adds [amount] as the cart's item unless the cart already holds items (the flags as in [addAmountToCart]). */
    fun addTerminalSaleAmountToCart(amount: Money, taxable: Boolean, discountable: Boolean, openItem: Boolean, customItem: Boolean) {
        // The empty-cart guard makes repeated tender taps add the keypad item only once; a cart
        // that already holds items is charged as it is.
        if (CartApi.getCartItems().isNotEmpty()) return
        addAmountToCart(amount, taxable, discountable, openItem, customItem)
    }

    /**
     * Used after leaving cash-type or gift-card tenders. The cart model's cash-discount state is
     * then synced again with the service-fee setting.
     */
    private fun restoreCashDiscountingAndFee() {
        cashDiscountingState.restoreCashDiscountingState()
        terminalCartViewModel.changeCdEnabledState(settingsApi.serviceFeeEnabledPerCheckout)
    }

    /**
     * Each event is consumed once; effect types not listed here are dropped.
     */
    private fun dispatchViewEffect(event: SingleEvent<ViewEffect>) {
        when (val effect = event.consume()) {
            is SaleViewEffect.ProcessTransactionWithCard -> handleProcessTransactionWithCard(effect)
            is SaleViewEffect.PromptApplyCustomerDiscount -> promptApplyCustomerDiscount(effect)
            is SaleViewEffect.PromptCustomerDiscountComplimentarySale -> promptComplimentarySale()
            is SaleViewEffect.CustomerDiscountVerificationFailed -> showDiscountVerificationFailed(effect)
            is SaleViewEffect.UpdateCustomerOnTransactionLegacy -> updateLegacyCustomer(effect)
            is SaleViewEffect.ComplimentarySale -> openCashActivity(null)
            else -> {}
        }
    }

    /**
     * The effect is peeked before it is consumed, so events of other types are left unconsumed.
     * StartCardRead replays the tender saved before the tip screen. If the required view is
     * missing, the early return skips the reset of pendingPaymentMode below.
     */
    private fun handleCartViewEffect(event: SingleEvent<*>) {
        if (event.peek() is TerminalCartViewEffect.ShowCart) {
            event.consume()
            showCartBottomSheet()
        } else if (event.peek() == TerminalCartViewEffect.StartCardRead) {
            event.consume()
            when (pendingPaymentMode) {
                CreditEntryMode.SWIPE_CC -> {
                    val creditPayView = mCreditPayView ?: return
                    creditPayViewClicked(creditPayView)
                }
                CreditEntryMode.MANUAL_CC -> {
                    val manualKeyView = findViewById<View>(R.id.manual_key_view) ?: return
                    openManualCCActivity(manualKeyView)
                }
                CreditEntryMode.GIFTCARD -> {
                    val giftCardView = findViewById<View>(R.id.gift_card_view) ?: return
                    openGiftCard(giftCardView)
                }
                null -> {}
            }
            pendingPaymentMode = null
        }
    }

    /**
     * The PAX E600M terminal gets the code-entry sheet; other devices open the camera scanner.
     */
    private fun onScanQrCodeRequested() {
        if (deviceUtil.isPaxE600MTerminal()) {
            lifecycleScope.launch {
                showLoyaltyCodeEntry()
            }
        } else {
            val intent = Intent(this, CameraBarcodeCaptureActivity::class.java)
            barcodeScanLauncher.launch(intent)
        }
    }

    private fun onComplimentarySaleRequested() {
        openCashActivity(null)
    }

    /**
     * newInstance may return null, in which case nothing is shown. The tag must match the one in
     * restoreBottomSheetListeners.
     */
    private fun showCartBottomSheet() {
        if (!isFinishing) {
            appendMappedUserAction(UserActions.ACTION_CART)
            val sheet = TerminalCartBottomSheet.newInstance(R.layout.fragment_invoice_bottom_sheet, this)
            cartBottomSheet = sheet
            sheet?.showSafely(supportFragmentManager, "tag_terminal_cart_bottom_sheet")
        }
    }

    /**
     * Each shown button counts once, and contactless counts twice because it stands for both Apple
     * and Samsung Pay. Example: second-screen reader, not pre-auth, no forced PIN debit, EBT
     * supported and contactless shown gives 1+1+1+1+1+2 = 7, which is above the threshold of 5, so
     * the layout is compact.
     */
    private fun countVisibleButtons(): Int {
        var count = 0
        if (isSecondScreenSupportedReader()) count++
        if (!isPreAuth()) count++
        if (!isForcePinDebitMode()) count++
        if (featuresApi.isPinDebitButtonSupported() || !isForcePinDebitMode()) count++
        if (featuresApi.isEbtSnapButtonSupported() && !isPreAuth()) count++
        if (shouldDisplayContactlessView()) count += 2
        if (isCitySaleSupported()) count++
        if (isGiftCardSupported()) count++
        return count
    }

    /**
     * The comparison is strict: exactly 5 buttons still uses the full layout.
     */
    private fun isCompactPaymentLayout(): Boolean {
        return countVisibleButtons() > VISIBLE_BUTTON_THRESHOLD
    }

    /**
     * Apple Pay moves into the more-payments sheet only in the compact layout, when contactless is
     * shown, a debit button applies and EBT is supported. Samsung Pay below needs only one of
     * debit or EBT, so it is hidden in more cases than Apple Pay.
     */
    private fun shouldHideApplePay(): Boolean {
        return useCompactPaymentLayout &&
            shouldDisplayContactlessView() &&
            (featuresApi.isPinDebitButtonSupported() || isForcePinDebitMode()) &&
            featuresApi.isEbtSnapButtonSupported()
    }

    private fun shouldHideSamsungPay(): Boolean {
        return useCompactPaymentLayout &&
            shouldDisplayContactlessView() &&
            (featuresApi.isPinDebitButtonSupported() || isForcePinDebitMode() || featuresApi.isEbtSnapButtonSupported())
    }

    /**
     * Gives the reader and second-screen callbacks back to this activity and clears the express
     * item added for the gift-card tender. In ACCEPT mode it also undoes the cash-discount update
     * that openGiftCard made.
     */
    private fun onGiftCardSheetDismissed(giftCardMode: GiftCardMode) {
        readerHelper.setReaderListener(mReaderListener)
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(mSecondScreenListener)
            readerHelper.setSecondScreenReaderListener(mReaderListener)
        }
        NABLog.d(logTag, "GC bottom sheet cancelled, removing the express item from the cart that was added for GC transaction")
        CartApi.clearItems(true)
        if (giftCardMode == GiftCardMode.ACCEPT) {
            restoreCashDiscountingAndFee()
        }
    }

    /**
     * Only one debit sheet at a time: an active sheet makes this a no-op. Its dismiss callback is
     * onDebitSheetDismissed.
     */
    private fun showDebitPayBottomSheet() {
        debitPayBottomSheet?.let {
            if (it.isActive) return
        }
        if (isFinishing) return

        debitPayBottomSheet = null
        debitPayBottomSheet = TerminalDebitPayBottomSheet.newInstance(
            R.layout.fragment_debit_pay_bottom_sheet,
            { onDebitSheetDismissed() },
        )
        debitPayBottomSheet?.showSafely(supportFragmentManager, "tag_terminal_debit_pay_bottom_sheet")
    }

    /**
     * The keypad item is kept while a card is present or being read. Closing the sheet leaves
     * PIN-debit mode, syncs the cash-discount state again, and restarts the reader when no card
     * was captured.
     */
    private fun onDebitSheetDismissed() {
        NABLog.d("Remove Terminal Item: BottomSheet")
        if (mCard == null && !cardReadInProgress) {
            removeStaleCartItem()
        }
        exitPinDebitMode()
        terminalCartViewModel.changeCdEnabledState(settingsApi.serviceFeeEnabledPerCheckout)
        if (mCard == null) {
            mReaderFactory.startReader()
        }
    }

    /**
     * Same listener restore as after the gift-card sale sheet, but the cart is left untouched
     * because a load keeps its items.
     */
    private fun restoreReaderAfterGiftCardLoad() {
        readerHelper.setReaderListener(mReaderListener)
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(mSecondScreenListener)
            readerHelper.setSecondScreenReaderListener(mReaderListener)
        }
    }

    /**
     * The keypad item is added first, so the readiness check sees it; with no amount the user is
     * told to enter one.
     */
    private fun startDebitPayment() {
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            startDebitTransaction()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * The tip string becomes the selected tip and is set on the cart. The refresh then makes the
     * cart model emit StartCardRead, which resumes the pending tender. A result other than OK
     * changes nothing and leaves pendingPaymentMode set.
     */
    private fun onTipActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data ?: return
            selectedTipAmount = Money(data.getStringExtra("tipsAmount"))
            CartApi.setTip(selectedTipAmount, false)
            terminalCartViewModel.dispatchEvent(TerminalCartEvent.RefreshCartTotalAndStartCardRead)
        }
    }

    /**
     * Uses the service-fee-inclusive total only when the per-checkout service fee is on, and adds
     * a positive tip on top. For example, a total of 10.00 with a 1.50 tip gives 11.50. Before the
     * cart has any state, the result is 0 and the tip is not added.
     */
    override fun getAmountForReader(): Money {
        val state = terminalCartViewModel.viewState.value
        var total = if (state != null) {
            if (settingsApi.serviceFeeEnabledPerCheckout) {
                state.calculatedTotals.total
            } else {
                state.calculatedTotals.totalWoServiceFee
            }
        } else {
            Money(0L)
        }

        if (state != null) {
            selectedTipAmount?.let { tip ->
                if (tip.isGreaterThanZero) {
                    total = Money.add(total, tip)
                }
            }
        }
        return total
    }

    override fun getCreditCard(): CreditCard? = mCard

    private fun updateCashDiscountingAndFee() {
        cashDiscountingState.updateCashDiscountingState()
        terminalCartViewModel.changeCdEnabledState(settingsApi.serviceFeeEnabledPerCheckout)
    }

    private fun updateLegacyCustomer(effect: SaleViewEffect.UpdateCustomerOnTransactionLegacy) {
        mCustomer = effect.customer
    }

    /**
     * The compact flag is computed first because the branches below read it. In the compact layout
     * the more-payments button appears and Samsung Pay and Citi buttons are hidden. Manual entry
     * is hidden when EBT and a second-screen reader are both present. The gift-card button is
     * updated only in the full layout.
     */
    private fun updatePaymentButtonVisibility() {
        val managePayView = findViewById<View>(R.id.apple_pay_view)
        val cashView = findViewById<View>(R.id.cash_view)
        val citiPayView = findViewById<View>(R.id.citi_pay_view)
        val ebtCardView = findViewById<View>(R.id.ebt_snap_view)
        val giftCardView = findViewById<View>(R.id.gift_card_view)
        val manualKeyView = findViewById<View>(R.id.manual_key_view)
        val morePaymentsView = findViewById<View>(R.id.more_pay_types_view)
        val samsungPayView = findViewById<View>(R.id.samsung_pay_view)

        useCompactPaymentLayout = isCompactPaymentLayout()

        checkDebitViewVisibility()

        cashView?.visibility = if (shouldShowCashPaymentOption()) View.VISIBLE else View.GONE
        manualKeyView?.visibility = if (isManualKeySaleSupported()) View.VISIBLE else View.GONE
        ebtCardView?.visibility = if (isEbtSaleSupported()) View.VISIBLE else View.GONE
        citiPayView?.visibility = if (isCitySaleSupported()) View.VISIBLE else View.GONE

        if (!useCompactPaymentLayout) {
            giftCardView?.visibility = if (isGiftCardSupported()) View.VISIBLE else View.GONE
        }

        if (useCompactPaymentLayout) {
            morePaymentsView?.visibility = View.VISIBLE

            if (featuresApi.isEbtSnapButtonSupported() && isSecondScreenSupportedReader()) {
                manualKeyView?.visibility = View.GONE
            }

            if (featuresApi.isEbtSnapButtonSupported() || isSecondScreenSupportedReader()) {
                managePayView?.visibility = View.GONE
            }

            samsungPayView?.visibility = View.GONE
            citiPayView?.visibility = View.GONE
        }

        // Apple Pay and Samsung Pay end up visible exactly when contactless is displayable,
        // whatever the compact branch set above.
        val contactlessViewVisible = shouldDisplayContactlessView()
        samsungPayView?.visibility = if (contactlessViewVisible) View.VISIBLE else View.GONE
        managePayView?.visibility = if (contactlessViewVisible) View.VISIBLE else View.GONE
    }

    private fun onBarcodeScanResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_CANCELED) {
            // A scanned code found in the "Barcode" extra is sent to the loyalty model for
            // verification; with no extra or no intent, nothing happens.
            result.data?.getStringExtra("Barcode")?.let { loyaltyProgramViewModel.verifyDiscount(it) }
        }
    }

    /**
     * Runs only when the reader supports a second screen; the debouncer adds its own PAX E-series
     * check.
     */
    private fun refreshSecondScreenCart() {
        if (mReaderFactory.isSecondScreenSupported) {
            cartRefreshDebouncer.invoke(Unit)
        }
    }

    private fun clearBottomSheetReferences() {
        cartBottomSheet = null
        saleBottomSheet = null
        debitPayBottomSheet = null
    }

    /**
     * Shows the failure message; its positive button puts up a processing overlay and continues
     * the payment with the card carried in the effect.
     */
    private fun showDiscountVerificationFailed(effect: SaleViewEffect.CustomerDiscountVerificationFailed) {
        DialogContent.AlertDialogContent(
            effect.alertDialogContent.message,
            effect.alertDialogContent.title,
            effect.alertDialogContent.positiveButtonText,
            positiveAction = { _ ->
                overlayDialogManager.showOverlayDialog(
                    OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources),
                )
                handleCreditCardPayment(effect.card)
            },
        ).display(this, dialogCreator)
    }

    /**
     * The sheet's listener is detached before dismissal so the dismissal does not report back to
     * this activity. PIN-debit mode is then set, not cleared.
     */
    private fun hideDebitPayViewAndEnterPinMode() {
        NABLog.d(logTag, "hideDebitViewWOExitingPinMode")
        debitPayBottomSheet?.setListener(null)
        if (debitPayBottomSheet?.isActive == true) {
            debitPayBottomSheet?.dismissAllowingStateLoss()
            debitPayBottomSheet = null
        }
        setIsPinDebitMode(true)
    }

    /**
     * In PIN-debit mode with a positive tip, a cancelled or bypassed PIN stops the sale: the card
     * and tip are dropped, the reader restarts, overlays are cleared and PIN-debit mode ends. For
     * example, with a 2.00 tip and CANCEL, the base handler is never called. Every other case goes
     * to the base handler.
     */
    override fun checkPinEntryResult(pinEntryResult: PinEntryResult?, pinData: Map<String, String>?, extra: Any?) {
        if (isPinDebitMode()) {
            val tip = selectedTipAmount
            if (tip != null && tip.isGreaterThanZero) {
                if (pinEntryResult != PinEntryResult.CANCEL && pinEntryResult != PinEntryResult.BYPASS) {
                    super.checkPinEntryResult(pinEntryResult, pinData, extra)
                    return
                }
                showSnackBarMessageLong(R.string.pin_error_terminated)
                mCard = null
                selectedTipAmount = null
                mReaderFactory.startReader()
                removeAllTransparentView()
                exitPinDebitMode()
                return
            }
        }
        super.checkPinEntryResult(pinEntryResult, pinData, extra)
    }

    /**
     * After the keypad item is added, the tip screen comes first when needed. Otherwise, with a
     * second screen available, the second-screen reader starts and the awaiting-payment view is
     * shown.
     */
    fun creditPayViewClicked(view: View) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_CREDIT)
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            if (!startTipActivityIfNeeded(CreditEntryMode.SWIPE_CC) && readerHelper.isSecondScreenAvailable()) {
                startSecondScreenReaderAndShowAwaitingPaymentView()
            }
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * Key-up events go to the keypad fragment unless a payment is processing. Unhandled key-ups
     * and all other key events go to the base class.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP && !isPaymentProcessing) {
            if (saleFragment?.onKeyUp(event.keyCode, event) == true) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Second-screen callbacks are detached while paused and attached again in
     * performAppResumeTask.
     */
    override fun performAppPauseTask() {
        super.performAppPauseTask()
        readerHelper.setSecondScreenListener(null)
        readerHelper.setSecondScreenReaderListener(null)
    }

    override fun performAppResumeTask() {
        // A transaction counts as in progress whenever the keypad amount is above zero, and this
        // is set before the base resume task runs.
        super.setTransactionInProgress(mQuickSaleAmount.isGreaterThanZero())
        super.performAppResumeTask()
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(mSecondScreenListener)
            readerHelper.setSecondScreenReaderListener(mReaderListener)
        }
        restoreBottomSheetListeners()
        checkForCashDrawer()
        restoreCashDiscountingAndFee()
        // The keypad item is kept when a debit transaction is about to resume; otherwise a
        // leftover item is removed before resumeDebitTransaction.
        if (!startDebitTransactionOnResume) {
            NABLog.d("Remove Terminal Item: performAppResume")
            removeStaleCartItem()
        }
        resumeDebitTransaction()
    }

    override fun handleDefaultTerminalModeResponseCode(transactionResponse: TransactionResponse) {
        super.handleDefaultTerminalModeResponseCode(transactionResponse)
        NABLog.d("Remove Terminal Item: handleDefaultTerminal")
        // The keypad item is removed after every response except a HostError whose status code is
        // "91"; only that combination keeps it.
        if (transactionResponse.responseCode != TransactionResponse.ResponseCode.HostError ||
            transactionResponse.statusCode != "91"
        ) {
            removeStaleCartItem()
        }
    }

    /**
     * Dismisses only a visible wallet sheet and drops the reference, so the next
     * showSaleBottomSheet builds a new one.
     */
    override fun hideContactlessView() {
        NABLog.d(logTag, "hideContactlessView")
        if (saleBottomSheet?.isVisible == true) {
            saleBottomSheet?.dismissAllowingStateLoss()
            saleBottomSheet = null
        }
    }

    /**
     * Dismisses only an active debit sheet and leaves PIN-debit mode as it is.
     */
    override fun hideDebitPayView() {
        NABLog.d(logTag, "hideDebitPayView")
        if (debitPayBottomSheet?.isActive == true) {
            debitPayBottomSheet?.dismissAllowingStateLoss()
            debitPayBottomSheet = null
        }
    }

    /**
     * Keypad button handler, forwarded to the sale fragment.
     */
    fun numberClicked(view: View) {
        saleFragment?.numberClicked(view)
    }

    /**
     * Handles results from activities started with the older startActivityForResult. A null intent
     * skips everything. A cash activity that reports leaving the cash-type tender undoes the
     * cash-discount update made in openCashActivity.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return

        if (requestCode == Consts.RESULT_BARCODE_CAPTURE) {
            barcodeScannerApi.cameraBarcodeScanner?.handleOnActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == Consts.RESULT_TERMINAL_CASH_SALE_ACTIVITY &&
            data.getBooleanExtra("exitFromCashRelatedPaymentType", false)
        ) {
            restoreCashDiscountingAndFee()
        }
    }

    /**
     * Amount changes go through the cart view model and come back as state in onCartStateChanged.
     */
    override fun onAmountChanged(amount: Money) {
        terminalCartViewModel.dispatchEvent(TerminalCartEvent.UpdateChargeAmount(amount))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // With overlays still visible after the base handling, the screen stays; otherwise it logs
        // out or closes.
        if (areOverlaysVisible()) return
        logoutOrCloseOnBackPress()
    }

    /**
     * Runs on the lifecycle scope. A total over the transaction limit shows the limit dialog
     * instead of updating the reader status.
     */
    override fun onCartChanged(item: InventoryItem?) {
        lifecycleScope.launch {
            if (CartApi.getTotal().isTransactionLimitExceeded()) {
                showAmountEnteredExceedsTransactionLimitDialog()
            } else {
                updateReaderStatusBasedOnCart()
            }
        }
    }

    /**
     * Clears the cart, keypad amount, tip, both fragments and the cart view model together, so
     * none of them keeps stale values.
     */
    override fun onClearTransactionClicked() {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_CLEAR_TRANS)
        CartApi.clearCart()
        mQuickSaleAmount = Money()
        selectedTipAmount = null
        saleFragment?.clearCartClicked()
        cartFragment?.clearCartClicked()
        terminalCartViewModel.dispatchEvent(TerminalCartEvent.ClearCart)
    }

    /**
     * The scanner and every sheet are released before the base onDestroy, and the sheet references
     * are dropped so they do not outlive the activity.
     */
    override fun onDestroy() {
        releaseBarcodeScanner(barcodeScannerApi)
        hideContactlessView()
        hideDebitPayView()
        hideDebitPayViewAndEnterPinMode()
        clearBottomSheetReferences()
        super.onDestroy()
    }

    override fun onDismiss() {
        clearBottomSheetReferences()
    }

    /**
     * The customer and card are passed to the sale view model to decide on the loyalty reward.
     */
    override fun onExecutePaymentInterruptedLoyaltyRewardAvailableForCustomer(customer: Customer, card: CreditCard) {
        saleViewModel.dispatchEvent(SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(customer, card))
    }

    /**
     * The scanner is initialized on every resume with the camera activity as fallback and is
     * released in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        barcodeScannerApi.initializeBarcodeScanner(
            true,
            CameraBarcodeCaptureActivity::class.java,
            barcodeScannerListener,
        )
    }

    /**
     * newState only chooses the logged action. The fragments, second screen and cart model are all
     * fed from settingsApi.serviceFeeEnabledPerCheckout.
     */
    override fun onServiceFeeToggled(newState: Boolean) {
        setActionIdentifierByState(
            newState,
            UserActions.ACTION_TERMINAL_ENABLE_SFEE,
            UserActions.ACTION_TERMINAL_DISABLE_SFEE,
        )
        saleFragment?.serviceFeeEnabled = settingsApi.serviceFeeEnabledPerCheckout
        cartFragment?.setServiceFeeEnabled(settingsApi.serviceFeeEnabledPerCheckout)
        refreshSecondScreenCart()
        terminalCartViewModel.changeCdEnabledState(settingsApi.serviceFeeEnabledPerCheckout)
    }

    /**
     * The new tax state is stored and pushed to the cart, both fragments, the second screen and
     * the cart view model.
     */
    override fun onTaxToggled(newState: Boolean) {
        setActionIdentifierByState(
            newState,
            UserActions.ACTION_TERMINAL_ENABLE_TAX,
            UserActions.ACTION_TERMINAL_DISABLE_TAX,
        )
        mIsTaxEnabled = newState
        CartApi.setTaxEnabled(mIsTaxEnabled)
        saleFragment?.taxEnabled = mIsTaxEnabled
        cartFragment?.setTaxEnabled(mIsTaxEnabled)
        refreshSecondScreenCart()
        terminalCartViewModel.dispatchEvent(TerminalCartEvent.TaxStateChanged(newState))
    }

    /**
     * Button visibility is recomputed because the pre-auth checks that drive it depend on the
     * transaction mode.
     */
    override fun onTransactionModeChanged(transactionMode: TransactionMode) {
        super.onTransactionModeChanged(transactionMode)
        saleFragment?.onTransactionModeChanged(transactionMode)
        updatePaymentButtonVisibility()
    }

    /**
     * The wallet type is set before contactless mode starts, because showContactlessView reads it
     * to choose the sheet.
     */
    fun openApplePay(view: View) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_APPLE_PAY)
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            mContactlessType = ContactlessType.APPLE_PAY
            enterContactlessMode()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * The view may be null because complimentary sales call this directly. The cash-discount state
     * is updated before the cash activity starts and is restored when that activity reports
     * leaving the cash-type tender.
     */
    fun openCashActivity(view: View?) {
        NABLog.d(logTag, "openCashActivity()")
        appendMappedUserAction(UserActions.ACTION_TERMINAL_CASH)
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            updateCashDiscountingAndFee()
            cashFlowStarted = true
            val intent = Intent(this, TerminalCashSaleActivity::class.java)
                .putExtra("saleMode", mTransactionMode)
                .putExtra("fromTerminalHomeActivity", true)
            startActivityForResult(intent, Consts.RESULT_TERMINAL_CASH_SALE_ACTIVITY)
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    fun openCitiPay(view: View?) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_CITI)
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            // Calls the base no-argument openCitiPay, not this view handler.
            openCitiPay()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    fun openDebitPay(view: View) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_DEBIT)
        startDebitPayment()
    }

    fun openEbtSnap(view: View) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_EBT_SNAP)
        // The EBT item is added as non-taxable, non-discountable, not open, and custom, unlike the
        // other tenders.
        addTerminalSaleAmountToCart(mQuickSaleAmount, false, false, false, true)
        if (isAmountOrCartReady()) {
            cashFlowStarted = true
            updateCashDiscountingAndFee()
            openEbtSnap()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * Unlike most tenders, the cash-discount state is updated before the keypad item is added.
     * onGiftCardSheetDismissed restores it in ACCEPT mode.
     */
    fun openGiftCard(view: View) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_GIFT_CARD)
        updateCashDiscountingAndFee()
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            if (!startTipActivityIfNeeded(CreditEntryMode.GIFTCARD)) {
                showCardReadUI(GiftCardMode.ACCEPT)
            }
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * The manual-entry activity gets the transaction mode and any tip already chosen. It is
     * started without a result callback.
     */
    fun openManualCCActivity(view: View) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_MANUAL)
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            if (!startTipActivityIfNeeded(CreditEntryMode.MANUAL_CC)) {
                val intent = Intent(this, TerminalManualCreditActivity::class.java)
                    .putExtra("saleMode", mTransactionMode)
                    .putExtra("tipsAmount", selectedTipAmount)
                startActivity(intent)
            }
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * No keypad item is added here; the sheet's own buttons do that. EBT appears in the sheet only
     * for this narrow combination of device, mode and feature flags. Citi appears only in the
     * compact layout, where its button was hidden.
     */
    fun openMorePaymentTypesView(view: View) {
        removeAllTransparentView()
        appendMappedUserAction(UserActions.ACTION_MORE_PAYMENTS)
        if (isAmountOrCartReady()) {
            val ebtVisible = isSecondScreenSupportedDevice() &&
                !isPreAuth() &&
                featuresApi.isPinDebitButtonSupported() &&
                !isForcePinDebitMode() &&
                featuresApi.isEbtSnapButtonSupported()

            val citiVisible = featuresApi.isCitiPaySupported() && useCompactPaymentLayout

            val arguments = PaymentTypesBottomSheet.PaymentTypesBottomSheetArguments(
                R.layout.fragment_more_payments_bottom_sheet,
                ebtVisible,
                shouldHideApplePay(),
                shouldHideSamsungPay(),
                citiVisible,
                isGiftCardSupported(),
            )
            if (!isFinishing) {
                val bottomSheet = PaymentTypesBottomSheet.newInstance(arguments)
                bottomSheet.showSafely(supportFragmentManager, "tag_payment_types_bottom_sheet")
            }
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * Same flow as openApplePay, with the Samsung Pay type.
     */
    fun openSamsungPay(view: View?) {
        appendMappedUserAction(UserActions.ACTION_TERMINAL_SAMSUNG_PAY)
        addTerminalSaleAmountToCart(true)
        if (isAmountOrCartReady()) {
            mContactlessType = ContactlessType.SAMSUNG_PAY
            enterContactlessMode()
        } else {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * Base overlays stay while a payment is processing, but wallet sheets are always hidden. In
     * PIN-debit mode with no card, the debit sheet is closed and PIN mode is kept; otherwise only
     * the sheet is hidden.
     */
    override fun removeAllTransparentView() {
        if (!isPaymentProcessing) {
            super.removeAllTransparentView()
        }
        hideContactlessViewAll()
        if (mIsPinDebitMode && !isCardExist) {
            hideDebitPayViewAndEnterPinMode()
        } else {
            hideDebitPayView()
        }
    }

    override fun resetLinkedCustomer() {
        saleViewModel.resetLinkedCustomer()
    }

    override fun setCreditCard(card: CreditCard?) {
        mCard = card
    }

    override fun setupDrawerLayout(toolbar: MaterialToolbar) {
        mLeftNavigationDrawerFragment?.setUp(mDrawerLayout, toolbar)
    }

    /**
     * Also needs the Apple Pay view, which is registered only on phones in setUpViews, and must
     * not be pushed into the more-payments sheet.
     */
    override fun shouldDisplayApplePay(): Boolean {
        return shouldDisplayContactlessView() && mApplePayView != null && !shouldHideApplePay()
    }

    override fun shouldDisplaySamsungPay(): Boolean {
        return shouldDisplayContactlessView() && mSamsungPayView != null && !shouldHideSamsungPay()
    }

    /**
     * No reader reset on resume while a tender is waiting on the tip screen, so the resumed tender
     * keeps the reader state.
     */
    override fun shouldResetReaderOnResume(): Boolean {
        return pendingPaymentMode == null && super.shouldResetReaderOnResume()
    }

    /**
     * PAX A80 terminals start the reader only with a nonzero amount; every device waits until no
     * card read is in progress.
     */
    override fun shouldStartReader(): Boolean {
        val readerReady = if (mDeviceUtil.isPaxA80Terminal()) {
            !getAmountForReader().isEqualToZero && !cardReadInProgress
        } else {
            !cardReadInProgress
        }
        return readerReady && super.shouldStartReader()
    }

    /**
     * Returns true only when it launched the tip screen, and callers then stop. For example, a PAX
     * E-series terminal, not in pre-auth, with tips on, tip-before-transaction on and no earlier
     * prompt launches the screen. Any other combination returns false.
     */
    private fun startTipActivityIfNeeded(paymentMode: CreditEntryMode): Boolean {
        if (isPreAuth() ||
            !deviceUtil.isPaxESeriesTerminal() ||
            !settingsApi.tipEnabled ||
            tipPrompted() ||
            !settingsApi.tipBeforeTransaction
        ) {
            return false
        }

        val intent = Intent(this, TipSignActivityFactory.getTipSignActivityByTheme(null, false))
            .putExtra("creditCard", mCard)
            .putExtra("receipt", receipt)
            .putExtra("isTicketActive", mIsTicketActive)
            .putExtra("isTabActive", mIsTabActive)
            .putExtra("activeReceipt", mActiveTicketReceipt)
            .putExtra("isEMV", isEmv)
            .putExtra("isSplitTenderTransaction", false)
            .putExtra("paymentAmount", CartApi.getTotal().toPlainString())
            .putExtra("tipBeforeTransaction", true)

        // The shared extras are added before launch, and the tender is recorded so StartCardRead
        // can resume it.
        prepareCommonIntent(intent)
        pendingPaymentMode = paymentMode
        tipSignLauncher.launch(intent)
        return true
    }

    fun showApplePay() {
        showSaleBottomSheet(ContactlessType.APPLE_PAY)
    }

    /**
     * An ACCEPT sale may first go to the base tip flow for gift cards. Otherwise the swipe sheet
     * opens, and its dismissal clears the express item.
     */
    override fun showCardReadUI(mode: GiftCardMode) {
        if (mode == GiftCardMode.ACCEPT && startTipActivityForGiftCard()) {
            return
        }

        GiftCardSwipeBottomSheetFragment.newInstance(mode).apply {
            setListener { onGiftCardSheetDismissed(mode) }
        }.show(supportFragmentManager, "giftCardSwipeFragment")
    }

    /**
     * Overlays are cleared first, which also closes any wallet sheet already open, so only one is
     * shown.
     */
    override fun showContactlessView() {
        removeAllTransparentView()
        NABLog.d(logTag, "showContactlessView")
        when (mContactlessType) {
            ContactlessType.APPLE_PAY -> showApplePay()
            ContactlessType.SAMSUNG_PAY -> showSamsungPay()
            ContactlessType.OTHER_NFC -> {}
        }
    }

    override fun showDebitPayView() {
        showDebitPayBottomSheet()
    }

    /**
     * Three back-to-back card-error statuses give counts 1, 2 and 3. Retries on the second screen
     * are offered only below 3 and only in single-payment-view mode. At 3 the count resets to 0. A
     * different previous status starts again at 0.
     */
    override fun showEmvErrorView() {
        emvErrorCount = if (lastReaderStatus == ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR) {
            emvErrorCount + 1
        } else {
            0
        }

        promptEmvError(object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                if (isSinglePaymentViewMode() && emvErrorCount < 3) {
                    showSnackBarMessageLong(EngineR.string.try_again_with_other_payment)
                    startSecondScreenReaderWithOrWOAwaitingPaymentView(mIsPinDebitMode)
                }
                if (emvErrorCount >= 3) {
                    emvErrorCount = 0
                }
                overlayDialogManager.dismissOverlayDialog()
            }
        })
    }

    /**
     * Returns the sheet so the caller can hold it. Its dismissal only gives the listeners back and
     * leaves the cart untouched.
     */
    override fun showLoadCardReadUI(mode: GiftCardMode, amount: Money, loadQuantity: Int): Fragment {
        val fragment = GiftCardSwipeBottomSheetFragment.newInstance(
            mode,
            loadQuantity,
            amount,
        ).apply {
            setListener { restoreReaderAfterGiftCardLoad() }
        }
        fragment.show(supportFragmentManager, "giftCardSwipeFragment")
        return fragment
    }

    fun showLoyaltyCodeEntry() {
        if (isFinishing) return
        LoyaltyDiscountCodeEntryBottomSheet().showSafely(
            supportFragmentManager,
            LoyaltyDiscountCodeEntryBottomSheet::class.simpleName,
        )
    }

    /**
     * The cart fragment gets the cash-drawer state when it exists; the sale fragment gets it only
     * when there is no cart fragment.
     */
    override fun showOpenCashDrawerMenu() {
        val active = isCashDrawerActive
        cartFragment?.let { it.isCashDrawerActive = active }
            ?: saleFragment?.let { it.isCashDrawerActive = active }
    }

    /**
     * Runs only when the charge amount really changed. The reader is restarted for the new amount
     * unless a card read is in progress.
     */
    private fun onCartStateChanged(state: TerminalCartState) {
        if (state.chargeAmount != mQuickSaleAmount) {
            mQuickSaleAmount = state.chargeAmount
            refreshSecondScreenCart()
            if (!cardReadInProgress) {
                mReaderFactory.restartReaderOnAmountChange()
            }
            updateReaderStatusBasedOnCart()
        }
    }

    /**
     * Only one wallet sheet at a time, and only Apple or Samsung Pay layouts; any other type
     * returns at once. If the sheet cannot be shown, the reference is dropped and contactless mode
     * is exited. The type is recorded only after a successful show.
     */
    protected fun showSaleBottomSheet(type: ContactlessType) {
        saleBottomSheet?.let {
            if (it.isActive) return
        }
        if (isFinishing) return

        val layout = when (type) {
            ContactlessType.APPLE_PAY -> R.layout.fragment_apple_pay_bottom_sheet
            ContactlessType.SAMSUNG_PAY -> R.layout.fragment_samsung_pay_bottom_sheet
            else -> return
        }

        saleBottomSheet = null
        saleBottomSheet = TerminalSaleBottomSheetFragment.newInstance(
            layout,
            ::exitContactlessMode,
        )
        val shown = saleBottomSheet?.showSafely(supportFragmentManager, "tag_terminal_sale_bottom_sheet") ?: false

        if (shown) {
            mContactlessType = type
        } else {
            saleBottomSheet = null
            exitContactlessMode()
        }
    }

    fun showSamsungPay() {
        showSaleBottomSheet(ContactlessType.SAMSUNG_PAY)
    }

    /**
     * Paired with stopReaderListener. The cart listener is added here, so onCartChanged fires only
     * while the reader is listening.
     */
    override fun startReaderListener() {
        mReaderFactory.setReaderListener(readerListener)
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(mSecondScreenListener)
            readerHelper.setSecondScreenReaderListener(mReaderListener)
        }
        mReaderFactory.startReader()

        CartApi.addOnCartChangedListener(this)

        if (settingsApi.isPrinterSupportEnabled) {
            startPrinterSearch(printerApi, printerChangeListener)
        }
    }

    /**
     * Undoes startReaderListener step by step and resets the printer-error flag to false.
     */
    override fun stopReaderListener() {
        mReaderFactory.setReaderListener(null)
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(null)
            readerHelper.setSecondScreenReaderListener(null)
        }
        mReaderFactory.stopReader()

        CartApi.removeOnCartChangedListener(this)

        if (settingsApi.isPrinterSupportEnabled) {
            stopPrinterSearch(printerApi)
        }

        printerErrorDialogDisplayed = false
    }

    /**
     * Null until the sale fragment has created its toolbar.
     */
    override val toolbar: MaterialToolbar?
        get() = saleFragment?.getToolbar()

    /**
     * These overrides are no-ops on this screen.
     */
    override fun performAfterSyncCompleteTask(intent: Intent?) {}

    override fun setSupportActionBar(toolbar: MaterialToolbar?) {}

    override fun dismissDebitOverlay() {}

    /**
     * The tender to resume after the tip screen; read in handleCartViewEffect.
     */
    private enum class CreditEntryMode {
        SWIPE_CC,
        MANUAL_CC,
        GIFTCARD,
    }

    companion object {
        /**
         * More visible payment buttons than this switches to the compact layout with a
         * more-payments button.
         */
        private const val VISIBLE_BUTTON_THRESHOLD = 5
        private val logTag: String = TerminalHomeActivity::class.java.simpleName
    }
}
