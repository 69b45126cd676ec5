/*
 * Drives the terminal sale cart screen. It shows the cart amounts and the payment option views,
 * runs the toolbar menus, and handles the loyalty discount code widget. Amounts come from the
 * shared TerminalCartViewModel through terminalCartStateObserver. The loyalty widget follows
 * LoyaltyProgramViewModel's flow, and discount codes typed, scanned by camera or scanned on the
 * second screen all end in loyaltyViewModel.applyDiscount. The tax and service fee toggles are
 * kept in local fields and forwarded to the host activity through ICartBehaviourListener. Cart
 * change callbacks are received only between onResume and onPause.
 */
package com.jalrorex.ui.terminal.cart

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentTerminalCartBinding
import com.google.android.gms.common.api.CommonStatusCodes
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.CalculatedAmounts
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.TerminalCartModel
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.interfaces.CardReadObserver
import com.jalrorex.data.interfaces.TransactionModeListener
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.isTablet
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewState
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartState
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartViewModel
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.ui.secondscreen.sale.SecondScreenPaymentFragment
import com.jalrorex.ui.terminal.interfaces.ICartBehaviourListener
import com.jalrorex.ui.terminal.interfaces.IHomeBehaviour
import com.jalrorex.ui.terminal.sale.BaseSaleFragment
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as its own toolbar MenuProvider, its own cart change listener, and the callback for the
 * open-last-transaction task. Most collaborators (mSettingsApi, deviceUtil, isAmountOrCartReady
 * and the dialog helpers) come from BaseSaleFragment.
 */
class TerminalCartFragment : BaseSaleFragment(), OnCartChangedListener, MenuProvider,
    TaskCallBackWithResponse {
    /**
     * Cancellation of the last-transaction task needs no cleanup here, since taskComplete closes
     * the dialog.
     */
    override fun taskCancelled() {}

    private val logTag = TerminalCartFragment::class.java.simpleName
    /**
     * Guards the second-screen scan so that repeated taps start at most one scan at a time;
     * scanQ10Reward clears it once the scan returns.
     */
    private val scanInProgress = AtomicBoolean(false)

    /**
     * Resolved from the host activity once, on first use. It is null when the host doesn't
     * implement the interface, and every call through it is then skipped.
     */
    private val cartListener: ICartBehaviourListener? by lazy {
        activity as? ICartBehaviourListener
    }

    /**
     * Read from settings when the fragment is constructed. After that it changes only through the
     * left menu toggle (which also writes it back to settings) or through setServiceFeeEnabled
     * (which doesn't).
     */
    private var serviceFeeEnabled = mSettingsApi.serviceFeeEnabledPerCheckout
    /**
     * Computed once, on first access. Merchant cashiers never get the service fee toggle, even
     * when cash discounting is turned on.
     */
    private val isCashDiscountEnabled by lazy {
        mSettingsApi.cashDiscountTransactionEnabled
                && !loginApi.isMerchantCashier
    }
    /**
     * Held in the fragment only and never persisted, so each new fragment instance starts with tax
     * on.
     */
    private var taxEnabled = true
    /**
     * Tax counts as configured only when neither the tax percent nor the tax rate is zero. If
     * either one is zero, the tax menu item is hidden.
     */
    private val isTaxConfigured by lazy {
        !(mSettingsApi.taxPercent == BigDecimal.ZERO ||
                mSettingsApi.taxRate == BigDecimal.ZERO)
    }

    /**
     * Both view models are scoped to the activity, so this fragment shares their state with the
     * other screens of the same host.
     */
    private val terminalCartViewModel: TerminalCartViewModel by sharedViewModel()
    private val loyaltyViewModel: LoyaltyProgramViewModel by sharedViewModel()
    private val dispatchers: CoroutineDispatchers by inject()
    /**
     * Told when a gift card load starts and when the user flips the service fee, so the cash
     * discount state stays in line with the cart.
     */
    private val cashDiscountingState: CashDiscountingState by inject()

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is created.
     */
    private val barcodeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // the capture activity reports a scanned barcode with result code 0
        if (result.resultCode == CommonStatusCodes.SUCCESS) {
            // A missing data intent or extra gives null, which applyDiscountCode rejects as an
            // empty code.
            applyDiscountCode(result.data?.getStringExtra("Barcode"))
        }
    }

    /**
     * Binds to the view that onCreateView returns, so it is only valid between onViewCreated and
     * view destruction.
     */
    private val binding by viewBinding(FragmentTerminalCartBinding::bind)

    /**
     * Each state pushes three updates. It chooses which amount rows are shown, fills in the retail
     * and cash prices, and fills in subtotal, tax and total for the current cash discount mode.
     */
    @VisibleForTesting
    val terminalCartStateObserver =
        Observer<TerminalCartState> { state ->
            setCartRowsVisible(state.cdRowsVisible)
            displayCdAmounts(state.calculatedTotals)
            updateCartAmount(
                state.cdEnabled,
                state.calculatedTotals
            )
        }


    /**
     * Shows the widget only when loyalty is on. The discount description is resolved against the
     * current context, and becomes an empty string when there is none.
     */
    private val loyaltyStateCollector = FlowCollector<LoyaltyProgramViewState> { state ->
        binding.loyaltyDiscountCodeWidget.root.isVisible = state.loyaltyEnabled
        binding.loyaltyDiscountCodeWidget.loyaltyDiscountSummary.text =
            state.discountDescription?.getString(requireContext()).orEmpty()
        binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.isVisible =
            state.allowDiscountCodeEntry
        binding.loyaltyDiscountCodeWidget.scanLoyaltyQrCode.isVisible = state.allowDiscountCodeEntry
        // Code entry and an applied discount are shown as alternatives. When entry is allowed, the
        // field and scan button show while the summary and remove button hide; otherwise the
        // reverse holds.
        binding.loyaltyDiscountCodeWidget.loyaltyDiscountSummary.isGone = state.allowDiscountCodeEntry
        binding.loyaltyDiscountCodeWidget.removeLoyaltyDiscount.isGone = state.allowDiscountCodeEntry
    }


    /**
     * Wires the toolbar, view model observers and payment views each time a view is created.
     * Observers use viewLifecycleOwner, so they detach with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tablet layouts don't show the test drive banner.
        if (isTablet())
            disableTestDriveBanner()

        (activity as? IHomeBehaviour)?.setSupportActionBar(binding.toolbar)
        // LiveData sends its latest value to a new observer, so a recreated view is filled in
        // right away.
        terminalCartViewModel.viewState.observe(viewLifecycleOwner, terminalCartStateObserver)

        viewLifecycleOwner.lifecycleScope.launch {
            // This collects on the view's lifecycleScope, so the collector stops when the view is
            // destroyed and each new view starts its own.
            loyaltyViewModel.uiState.collect(loyaltyStateCollector)
        }

        setUpViews()

    }

    /**
     * Hands this layout's reader and payment views to the host activity, which updates them
     * itself. This only happens when the host is a TerminalHomeActivity.
     */
    private fun setUpViews() {
        (activity as? TerminalHomeActivity)?.apply {
            setReaderInstructionLayout(binding.readerInstructionView)
            setReaderStatusTextView(binding.statusTextView)
            setReaderInstructionImageView(binding.readerGif)
            setReaderConnectButton(binding.readerConnectButton)
            setCreditPayView(binding.creditPayView)
            setApplePayView(binding.applePayView)
            setSamsungPayView(binding.samsungPayView)
            setDebitPayView(binding.debitView)
        }
        // The provider is tied to viewLifecycleOwner and STARTED, so onCreateMenu runs each time
        // the view reaches STARTED and the provider is removed when the view is destroyed.
        binding.toolbar.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.STARTED)

        updatePaymentOptionVisibility()
    }

    /**
     * Called again when the transaction mode changes, since these support flags may depend on it.
     */
    private fun updatePaymentOptionVisibility() {
        binding.cashView.isVisible = shouldShowCashPaymentOptions()
        binding.manualKeyView.isVisible = isManualKeySaleSupported
        binding.ebtSnapView.isVisible = isEbtSaleSupported
        binding.citiPayView.isVisible = isCitySaleSupported
        binding.giftCardView.isVisible = isGiftCardSupported
    }

    /**
     * The listener is registered only while the fragment is resumed, so cart changes made while it
     * is paused don't refresh the toolbar here.
     */
    override fun onResume() {
        super.onResume()
        CartApi.addOnCartChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        CartApi.removeOnCartChangedListener(this)
    }

    /**
     * Inflates the layout without attaching it; the delegated binding property binds to this same
     * root later.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentTerminalCartBinding.inflate(
            inflater, container, false
        )
        return binding.root
    }

    /**
     * May run more than once per view (for example, after the menu is invalidated), so it rebuilds
     * the toolbar from scratch. setOnClickListener and setOnEditorActionListener replace any
     * earlier listeners rather than adding to them.
     */
    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        if (isParentActivityAlive) {
            // Clearing first stops items from being duplicated when the right menu is inflated
            // again.
            binding.toolbar.menu.clear()
            binding.toolbar.setTitle(R.string.empty_string)
            // The navigation icon opens the left menu, which only holds the tax and service fee
            // toggles. It is added only if at least one of them can be shown.
            if (isCashDiscountEnabled || isTaxConfigured) {
                binding.toolbar.setNavigationIcon(R.drawable.ic_menu_dot)
                binding.toolbar.setNavigationOnClickListener {
                    showLeftMenu(binding.toolbar)
                }
            }
            binding.toolbar.inflateMenu(R.menu.menu_terminal_cart_right)
            // These items are made visible only when their setting is on; otherwise they keep the
            // visibility given in the menu resource.
            if (mSettingsApi.isInstantFundingEnabled) {
                binding.toolbar.menu.findItem(R.id.action_instant_funding)?.isVisible = true
            }

            if (mSettingsApi.giftCardEnabled) {
                binding.toolbar.menu.findItem(R.id.action_check_gift_card_balance)?.isVisible = true
                binding.toolbar.menu.findItem(R.id.action_load_gift_card)?.isVisible = true
            }

            updateToolbar()
            // Devices that deviceUtil flags as isPaxE600MTerminal scan through the second screen
            // service, off the main thread. All other devices use the camera capture activity and
            // get the code back in barcodeLauncher.
            binding.loyaltyDiscountCodeWidget.scanLoyaltyQrCode.setOnClickListener {
                if (deviceUtil.isPaxE600MTerminal) {
                    lifecycleScope.launch(dispatchers.io) {
                        scanQ10Reward()
                    }
                } else {
                    val intent = Intent(activity, CameraBarcodeCaptureActivity::class.java)
                    barcodeLauncher.launch(intent)
                }
            }
            binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.setOnEditorActionListener(
                object : TextView.OnEditorActionListener {
                    override fun onEditorAction(
                        v: TextView,
                        actionId: Int,
                        event: KeyEvent?
                    ): Boolean {
                        // The editor submits on Done, on Search, or on a Back key press. The press
                        // counts only on ACTION_DOWN, so one press applies the code once and not
                        // again on key up.
                        val result =
                            (
                                    (actionId == EditorInfo.IME_ACTION_DONE) ||
                                            (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                                            (
                                                    event != null && event.action == KeyEvent.ACTION_DOWN
                                                            && event.keyCode == KeyEvent.KEYCODE_BACK
                                                    )
                                    )
                        if (result) {
                            v.hideSoftKeyboard()
                            v.clearFocus()
                            applyDiscountCode(v.text.toString())
                        }
                        // Returning false for other actions lets the default editor handling run.
                        return result
                    }
                }
            )
            // Clears the entered code and makes the field editable again before asking the view
            // model to drop the discount. The collector then switches the widget back to entry
            // mode.
            binding.loyaltyDiscountCodeWidget.removeLoyaltyDiscount.setOnClickListener {
                binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.setText("")
                binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.isFocusable = true
                binding.loyaltyDiscountCodeWidget.loyaltyDiscountCode.isFocusableInTouchMode = true
                loyaltyViewModel.removeDiscount()
            }
        }
    }

    /**
     * Called on the IO dispatcher, but the dialog and scan run inside lifecycleScope.launch, which
     * uses the main dispatcher. A failed result does nothing beyond closing the dialog.
     */
    private suspend fun scanQ10Reward() {
        // compareAndSet makes the check and the claim one atomic step. A second tap while a scan
        // is running falls through to the log in the else branch.
        if (scanInProgress.compareAndSet(false, true)) {
            val service =
                AppRunningModeScope.get(ISecondScreenService::class.java)

            lifecycleScope.launch {
                showProcessingDialog(R.string.scan_qrcode_cancel)
                val result = service.scanQ10BarCode()
                // The flag is cleared before the result is handled, so the user can start a new
                // scan even when this one is cancelled or fails.
                scanInProgress.set(false)
                closeProgressDialog()
                if (result.isSuccess) {
                    val code = result.getOrNull()
                    // A successful result with a null or blank code is how a cancelled scan shows
                    // up, so no discount is applied.
                    if (!code.isNullOrBlank()) {
                        NABLog.d("Q10 reward scanned for $code successfully")
                        loyaltyViewModel.applyDiscount(code)
                    } else {
                        NABLog.d(SecondScreenPaymentFragment.TAG, "Q10 reward code scan was cancelled")
                    }
                }
            }
        } else {
            NABLog.d(logTag, "Q10 scan was already in progress, ignoring attempt to start it again")
        }
    }

    /**
     * Null and empty codes are logged and dropped. Any other text, including whitespace only, goes
     * to the view model unchanged.
     */
    private fun applyDiscountCode(code: String?) {
        val discountCode = code.orEmpty()
        if (discountCode.isEmpty()) {
            NABLog.e(logTag, "Discount code is empty. Not applying...")
            return
        }
        loyaltyViewModel.applyDiscount(discountCode)
    }

    /**
     * Every item id reports the selection as handled, including ids not listed here.
     */
    override fun onMenuItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.clearMenuItem -> {
            cartListener?.onClearTransactionClicked()
            true
        }

        R.id.action_show_last_transaction -> {
            executeOpenLastTransactionTask(this)
            true
        }

        R.id.action_instant_funding -> {
            toggleInstantFundingFlagAndIcon(item)
            true
        }

        R.id.action_cash_drawer -> {
            (activity as? AbstractHomeActivity)?.openCashDrawer(true)
            true
        }

        R.id.action_load_gift_card -> {
            startGiftCardLoad()
            true
        }

        R.id.action_check_gift_card_balance -> {
            showCardReadUI(GiftCardMode.BALANCE_INQUIRY)
            true
        }

        else -> true
    }

    /**
     * Works only when an amount or cart is ready; otherwise it shows a snackbar asking for an
     * amount. It switches to GIFT_CARD_LOAD mode, then turns off the service fee and tax for the
     * load.
     */
    private fun startGiftCardLoad() {
        if (isAmountOrCartReady()) {
            notifyTransactionMode(TransactionMode.GIFT_CARD_LOAD)
            updatePaymentOptionVisibility()
            cartListener?.apply {
                cashDiscountingState.updateCashDiscountingState()
                onServiceFeeToggled(false)
                onTaxToggled(false)
            }

            (showLoadCardReadUI(GiftCardMode.LOAD, quickSaleAmount, 1) as? GiftCardSwipeBottomSheetFragment)?.setListener {
                // The sale mode comes back only once no gift cards remain to be loaded. The card
                // read observer is updated either way.
                if (!CartApi.hasGiftCardsToLoad()) {
                    notifyTransactionMode(TransactionMode.SALE)
                    updatePaymentOptionVisibility()
                }
                ((activity as? CardReadObserver)?.setCardReadListeners(CartApi.hasGiftCardsToLoad()))

            }
        } else {
            showSnackBarMessage(R.string.amount_zero_enter_amount)
        }
    }

    /**
     * Hidden whenever cash discounting is off for this user. Otherwise the title offers the
     * opposite of the current service fee state.
     */
    private fun updateServiceFeeMenuItem(item: MenuItem?) {
        item?.also {
            if (!isCashDiscountEnabled) {
                it.isVisible = false
                return
            }
            it.isVisible = true
            if (serviceFeeEnabled) it.setTitle(R.string.disable_service_fee) else it.setTitle(R.string.enable_service_fee)
        }
    }

    /**
     * Hidden unless tax is configured. Otherwise the title offers the opposite of the current tax
     * state.
     */
    private fun updateTaxMenuItem(item: MenuItem?) {
        item?.also {
            if (!isTaxConfigured) {
                it.isVisible = false
                return
            }
            it.isVisible = true
            if (taxEnabled) it.setTitle(R.string.disable_tax) else it.setTitle(R.string.enable_tax)
        }
    }

    /**
     * Builds a fresh popup on each open, so titles and visibility always reflect the current
     * toggle fields. Nothing is shown if the fragment has no context.
     */
    private fun showLeftMenu(view: View) {
        context?.also { ctx ->
            PopupMenu(ctx, view).apply {
                // The click listener is set before inflating and showing. Each toggle flips the
                // local field and tells the host activity about the new value.
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.taxMenuItem -> {
                            taxEnabled = !taxEnabled
                            cartListener?.onTaxToggled(taxEnabled)
                            true
                        }

                        R.id.serviceFeeMenuItem -> {
                            serviceFeeEnabled = !serviceFeeEnabled
                            // Unlike tax, the service fee choice is written back to settings, and
                            // the cash discount state is told that the user changed it.
                            mSettingsApi.serviceFeeEnabledPerCheckout = serviceFeeEnabled
                            cashDiscountingState.userToggledCashDiscounting()
                            cartListener?.onServiceFeeToggled(serviceFeeEnabled)
                            true
                        }

                        else -> false
                    }
                }
                inflate(R.menu.menu_terminal_cart_left)
                updateTaxMenuItem(menu.findItem(R.id.taxMenuItem))
                updateServiceFeeMenuItem(menu.findItem(R.id.serviceFeeMenuItem))
                show()
            }
        }
    }

    /**
     * mTransactionMode is stored before the activity is told, so anything that reads it during the
     * callback sees the new mode.
     */
    private fun notifyTransactionMode(mode: TransactionMode) {
        mTransactionMode = mode
        (activity as? TransactionModeListener)?.onTransactionModeChanged(mode)
    }

    /**
     * The clear item and the last transaction item are never visible at the same time. An amount
     * or cart that is ready (for example, a non-empty cart) shows clear; otherwise last
     * transaction shows.
     */
    private fun updateToolbar() {
        if (isAmountOrCartReady()) {
            showClearMenuItem()
        } else {
            showLastTransactionMenuItem()
        }
        updateCashDrawerVisibility()
    }

    private fun showLastTransactionMenuItem() {
        binding.toolbar.menu.findItem(R.id.action_show_last_transaction)?.isVisible = true
        binding.toolbar.menu.findItem(R.id.clearMenuItem)?.isVisible = false
    }

    private fun showClearMenuItem() {
        binding.toolbar.menu.findItem(R.id.action_show_last_transaction)?.isVisible = false
        binding.toolbar.menu.findItem(R.id.clearMenuItem)?.isVisible = true
    }

    /**
     * With cash discount rows on, the retail and cash price rows replace the single total due row,
     * and the reverse when they are off.
     */
    private fun setCartRowsVisible(enabled: Boolean) {
        with(binding) {
            cartAmountLayout.retailPriceRow.isVisible = enabled
            cartAmountLayout.cashPriceRow.isVisible = enabled
            cartAmountLayout.totalAmountDueRow.isVisible = !enabled
        }
    }

    /**
     * Retail price is the full total, and cash price is the total without the service fee.
     */
    private fun displayCdAmounts(amounts: CalculatedAmounts) {
        binding.cartAmountLayout.apply {
            retailPriceAmount.text = amounts.total.toString()
            cashPriceAmount.text = amounts.totalWoServiceFee.toString()
        }
    }

    /**
     * Picks one set of amounts for all three fields, so subtotal, tax and total always come from
     * the same mode.
     */
    fun updateCartAmount(
        cdEnabled: Boolean,
        calculatedAmounts: CalculatedAmounts
    ) {
        // For example, with cdEnabled true the view shows subTotal, tax and total; with false it
        // shows the three WoServiceFee values.
        val subTotal =
            if (cdEnabled) calculatedAmounts.subTotal else calculatedAmounts.subTotalWoServiceFee
        val tax = if (cdEnabled) calculatedAmounts.tax else calculatedAmounts.taxWoServiceFee
        val total = if (cdEnabled) calculatedAmounts.total else calculatedAmounts.totalWoServiceFee

        with(binding) {
            cartAmountLayout.subtotalTextView.text = subTotal.toString()
            cartAmountLayout.taxTextView.text = tax.toString()
            cartAmountLayout.totalTextView.text = total.toString()
        }
    }


    /**
     * Passes an empty cart model so the toolbar switches back to its no-cart items.
     */
    fun clearCartClicked() {
        displayCart(TerminalCartModel())
    }

    /**
     * Only refreshes the toolbar, and skips that until the menu has visible items, meaning
     * onCreateMenu has already run.
     */
    fun displayCart(cartModel: TerminalCartModel) {
        if (binding.toolbar.menu.hasVisibleItems()) {
            updateToolbar()
        }
    }

    /**
     * The cart may report changes off the main thread, so the toolbar update is posted to the UI
     * thread. Nothing is posted when the fragment has no activity.
     */
    override fun onCartChanged(item: InventoryItem?) {
        activity?.runOnUiThread {
            if (binding.toolbar.menu.hasVisibleItems()) {
                updateToolbar()
            }
        }
    }

    /**
     * Reflects the base class flag for an active cash drawer whenever the toolbar refreshes.
     */
    override fun updateCashDrawerVisibility() {
        binding.toolbar.menu.findItem(R.id.action_cash_drawer)?.isVisible = isCashDrawerActive
    }

    override fun taskStart() {
        showProcessingDialog(R.string.loading)
    }

    override fun taskComplete() {
        closeProgressDialog()
    }

    /**
     * A null response is ignored; the progress dialog is still closed through taskComplete.
     */
    override fun handleResponse(response: Any?) {
        response ?: return
        handleOpenLastTransactionResponse(response)
    }

    /**
     * Lets the host set the tax state without calling onTaxToggled back. The next left menu
     * opening shows the new title.
     */
    fun setTaxEnabled(enabled: Boolean) {
        taxEnabled = enabled
    }

    /**
     * Updates only the local field. Unlike the menu toggle, it doesn't write to settings or notify
     * the cash discount state.
     */
    fun setServiceFeeEnabled(enabled: Boolean) {
        serviceFeeEnabled = enabled
    }

    companion object {

        private const val TRANSACTION_MODE_KEY = "transactionMode"

        /**
         * Creates the fragment with the transaction mode stored in its arguments under
         * TRANSACTION_MODE_KEY.
         */
        @JvmStatic
        fun newInstance(transactionMode: TransactionMode): TerminalCartFragment {
            return TerminalCartFragment().apply {
                arguments = bundleOf(
                    TRANSACTION_MODE_KEY to transactionMode
                )
            }
        }
    }
}
