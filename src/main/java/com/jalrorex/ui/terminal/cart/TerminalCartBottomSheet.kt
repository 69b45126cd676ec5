/*
 * A bottom sheet that shows the cart's subtotal, tax and total, and lets the user toggle tax or
 * the service fee or clear the sale. Amounts arrive by two paths. A LiveData observer on the
 * shared TerminalCartViewModel fills both the regular rows and the cash-discount rows. CartApi
 * change callbacks, registered only between onResume and onPause, refill the plain rows straight
 * from CartApi. User actions go out through cartBehaviourListener, which newInstance sets and
 * onDestroyView clears, while the loyalty discount row follows LoyaltyProgramViewModel's uiState
 * flow.
 */
package com.jalrorex.ui.terminal.cart

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.CalculatedAmounts
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel
import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewState
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartState
import com.jalrorex.presentation.viewmodels.sale.terminal.cart.TerminalCartViewModel
import com.jalrorex.ui.terminal.interfaces.ICartBehaviourListener
import com.jalrorex.ui.terminal.sale.TerminalSaleBottomSheetFragment
import java.math.BigDecimal
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class TerminalCartBottomSheet : TerminalSaleBottomSheetFragment(), OnCartChangedListener {

    private val settingsApi: SettingsApi by inject()
    private val loginApi: LoginApi by inject()

    private val cashDiscountingState: CashDiscountingState by inject()

    val terminalCartViewModel: TerminalCartViewModel by sharedViewModel()
    private val loyaltyViewModel: LoyaltyProgramViewModel by viewModel()

    /**
     * Each view is found lazily in contentView, and a nullable lazy caches its first result, so a
     * view first read while contentView is null stays null.
     */
    private val subtotalTextView: TextView? by lazy { contentView?.findViewById(R.id.subtotalTextView) }
    private val retailPriceRow: Group? by lazy { contentView?.findViewById(R.id.retailPriceRow) }
    private val retailPriceAmount: TextView? by lazy { contentView?.findViewById(R.id.retailPriceAmount) }
    private val cashPriceRow: Group? by lazy { contentView?.findViewById(R.id.cashPriceRow) }
    private val cashPriceAmount: TextView? by lazy { contentView?.findViewById(R.id.cashPriceAmount) }
    private val taxTextView: TextView? by lazy { contentView?.findViewById(R.id.taxTextView) }
    private val totalAmountDueRow: Group? by lazy { contentView?.findViewById(R.id.totalAmountDueRow) }
    private val totalTextView: TextView? by lazy { contentView?.findViewById(R.id.totalTextView) }
    private val taxGroup: Group? by lazy { contentView?.findViewById(R.id.taxGroup) }
    private val taxSwitch: SwitchCompat? by lazy { contentView?.findViewById(R.id.taxSwitch) }
    private val clearView: View? by lazy { contentView?.findViewById(R.id.clearView) }
    private val serviceFeeSwitch: SwitchCompat? by lazy { contentView?.findViewById(R.id.serviceFeeSwitch) }
    private val serviceFeeGroup: Group? by lazy { contentView?.findViewById(R.id.serviceFeeGroup) }
    private val loyaltyDiscountAmountItem: Group? by lazy { contentView?.findViewById(R.id.loyaltyDiscountAmountItem) }
    private val loyaltyDiscountAmount: TextView? by lazy { contentView?.findViewById(R.id.loyaltyDiscountAmount) }

    /**
     * Evaluated once at construction, so later settings changes are not seen here; merchant
     * cashiers never get the service-fee switch.
     */
    private val cashDiscountAllowed: Boolean =
        settingsApi.cashDiscountTransactionEnabled && !loginApi.isMerchantCashier
    private val taxAvailable: Boolean by lazy {
        settingsApi.taxPercent != BigDecimal.ZERO && settingsApi.taxRate != BigDecimal.ZERO
    }
    /**
     * Seeded from the per-checkout setting, reread after each service-fee toggle, and passed to
     * CartApi.getTotal in updateCartInfo.
     */
    private var surchargeEnabled: Boolean = settingsApi.serviceFeeEnabledPerCheckout

    var cartBehaviourListener: ICartBehaviourListener? = null

    /**
     * Row visibility is set before the amounts are written, and both cash-discount and regular
     * amounts come from the same calculatedTotals.
     */
    private val viewStateObserver = Observer<TerminalCartState> {
        updateCashDiscountRows(it.cdRowsVisible)
        displayCdAmounts(it.calculatedTotals)
        displayCartAmounts(it.calculatedTotals)
    }

    /**
     * A null discountAmount hides the whole loyalty row instead of showing an empty value.
     */
    private val loyaltyStateCollector = FlowCollector<LoyaltyProgramViewState> {
        if (it.discountAmount != null) {
            loyaltyDiscountAmount?.setText(it.discountAmount)
            loyaltyDiscountAmountItem?.visibility = View.VISIBLE
        } else {
            loyaltyDiscountAmountItem?.visibility = View.GONE
        }
    }

    /**
     * The retail and cash rows are shown together and always in place of the single total-due row,
     * never alongside it.
     */
    private fun updateCashDiscountRows(isVisible: Boolean) {
        if (isVisible) {
            retailPriceRow?.visibility = View.VISIBLE
            cashPriceRow?.visibility = View.VISIBLE
            totalAmountDueRow?.visibility = View.GONE
        } else {
            retailPriceRow?.visibility = View.GONE
            cashPriceRow?.visibility = View.GONE
            totalAmountDueRow?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs before setUpListeners, so setting isChecked here does not trigger the toggle callbacks;
     * with no view state yet, the tax switch starts unchecked.
     */
    private fun setUpViews() {
        if (!taxAvailable) {
            taxGroup?.visibility = View.GONE
        } else {
            taxGroup?.visibility = View.VISIBLE
            taxSwitch?.isChecked = terminalCartViewModel.viewState.value?.taxEnabled == true
        }

        if (cashDiscountAllowed) {
            serviceFeeGroup?.visibility = View.VISIBLE
            serviceFeeSwitch?.isChecked = surchargeEnabled
        } else {
            serviceFeeGroup?.visibility = View.GONE
        }
    }

    private fun setUpListeners() {
        taxSwitch?.setOnCheckedChangeListener { _, isOn ->
            cartBehaviourListener?.onTaxToggled(isOn)
        }

        // The stored surcharge flag is reread from settings after userToggledCashDiscounting
        // rather than taken from isOn, and that value goes to the view model before the listener
        // hears of the change.
        serviceFeeSwitch?.setOnCheckedChangeListener { _, isOn ->
            cashDiscountingState.userToggledCashDiscounting()
            surchargeEnabled = settingsApi.serviceFeeEnabledPerCheckout
            terminalCartViewModel.changeCdEnabledState(surchargeEnabled)
            cartBehaviourListener?.onServiceFeeToggled(isOn)
        }

        // The listener is told before dismiss, since tearing down the view clears
        // cartBehaviourListener in onDestroyView.
        clearView?.setOnClickListener {
            cartBehaviourListener?.onClearTransactionClicked()
            dismiss()
        }
    }

    fun displayCartAmounts(calculatedAmounts: CalculatedAmounts) {
        subtotalTextView?.text = calculatedAmounts.subTotal.toString()
        taxTextView?.text = calculatedAmounts.tax.toString()
        totalTextView?.text = calculatedAmounts.total.toString()
    }

    /**
     * Retail price shows the total including the service fee; cash price shows totalWoServiceFee.
     */
    fun displayCdAmounts(calculatedAmounts: CalculatedAmounts) {
        retailPriceAmount?.text = calculatedAmounts.total.toString()
        cashPriceAmount?.text = calculatedAmounts.totalWoServiceFee.toString()
    }

    /**
     * The callback can arrive off the main thread, so the update is posted to the UI thread; with
     * no attached activity the update is dropped.
     */
    override fun onCartChanged(inventoryItem: InventoryItem?) {
        activity?.runOnUiThread {
            updateCartInfo()
        }
    }

    /**
     * Views and listeners are set up before observation starts, so the first state delivered
     * already finds the switches in place.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setUpViews()
        setUpListeners()
        terminalCartViewModel.viewState.observe(this, viewStateObserver)
        // Collection runs in the fragment's lifecycleScope and ends when that scope is cancelled.
        lifecycleScope.launch {
            loyaltyViewModel.uiState.collect(loyaltyStateCollector)
        }
        return dialog
    }

    /**
     * Both listener references are cleared before super.onDestroyView, so no callback reaches the
     * host after the view is gone.
     */
    override fun onDestroyView() {
        super.setListener(null)
        cartBehaviourListener = null
        super.onDestroyView()
    }

    /**
     * Paired with onResume, so cart changes are only received while the sheet is resumed.
     */
    override fun onPause() {
        super.onPause()
        CartApi.removeOnCartChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        CartApi.addOnCartChangedListener(this)
    }

    /**
     * Reads amounts directly from CartApi and touches only the plain rows; the cash-discount rows
     * keep their last values from the view model.
     */
    fun updateCartInfo() {
        subtotalTextView?.text = CartApi.getSubtotal().toString()
        taxTextView?.text = CartApi.getTax().toString()
        totalTextView?.text = CartApi.getTotal(surchargeEnabled).toString()
    }

    companion object {
        const val TAG = "tag_terminal_cart_bottom_sheet"
        @VisibleForTesting
        const val ARG_CART_MODEL = "arg_cart_model"

        @JvmStatic
        fun newInstance(
            cartModel: Int,
            cartBehavior: ICartBehaviourListener
        ): TerminalCartBottomSheet {
            // Only the cart model goes into the fragment arguments; the same behaviour listener is
            // stored in two plain fields, once for the base sheet and once for the cart actions.
            return TerminalCartBottomSheet().apply {
                arguments = TerminalSaleBottomSheetFragment.createArguments(cartModel)
                bottomSheetBehaviourListener = cartBehavior
                cartBehaviourListener = cartBehavior
            }
        }
    }
}
