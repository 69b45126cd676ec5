/*
 * Shows the inventory's discounts in a list and lets the user add an express discount to the cart
 * through CartApi, either as a flat amount or as a percent. The hosting activity passes a credit
 * card in through the arguments bundle built by newInstance. Views and listeners are set up in
 * onViewCreated. onResume reloads the list, updates the empty state and the cart badge, and
 * registers for cart changes, which onPause removes, so cart updates only reach the screen while
 * it is resumed. While a value is typed, the list is dimmed and its clicks are disabled.
 */
package com.jalrorex.ui.sale.discount

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import ban.card.payanywhere.databinding.FragmentDiscountListBinding

import com.jalrorex.api.CartApi
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.sale.cart.CartActivity
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.DiscountListAdapter
import com.jalrorex.view.CustomDiscountEditText.MoneyPickerMode

import java.math.BigDecimal

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class DiscountListFragment : BaseFragment(), OnCartChangedListener {
    private val binding by viewBinding(FragmentDiscountListBinding::bind)

    private val deviceUtil: DeviceUtil by inject()

    private var adapter: DiscountListAdapter? = null

    /**
     * Set only by the toggle handlers; the discount type in onExpressAddClicked comes from the
     * edit text's own mode, not from this field.
     */
    private var moneyPickerMode: MoneyPickerMode = MoneyPickerMode.PERCENT
    var creditCard: CreditCard? = null
    /**
     * The setter forwards the mode to the adapter only once it exists; a value set before
     * setUpViews stays in the field, since the adapter is constructed without it.
     */
    var saleMode = TransactionMode.SALE
        set(value) {
            field = value
            adapter?.setSaleMode(value)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentDiscountListBinding.inflate(inflater, container, false)
        arguments?.let {
            creditCard = BundleCompat.getParcelable(it, "creditCard", CreditCard::class.java)
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // The discounts are resubmitted on every resume so changes made elsewhere appear, then the
        // empty state is derived from the adapter's count.
        adapter?.submitList(mInventoryApi.discounts.items)
        updateEmptyState()
        CartApi.addOnCartChangedListener(this)
        // Called with null right after registering so the cart badge shows the current cart
        // without waiting for a change.
        onCartChanged(null)
    }

    override fun onPause() {
        // Mirrors the registration in onResume.
        CartApi.removeOnCartChangedListener(this)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
    }

    private fun setUpViews() {
        with(binding) {
            expressEditText.mode = MoneyPickerMode.AMOUNT
            amountTypeToggle.buttonDollar.isSelected = true

            recyclerDiscountList.layoutManager = LinearLayoutManager(requireContext())
            cartButton.setOnClickListener(::openCart)

            // Kept in a field so the sale-mode setter, refresh and cart callbacks can reach it; it
            // is filled with the current discounts at once.
            adapter = DiscountListAdapter(deviceUtil, this@DiscountListFragment).also {
                it.submitList(mInventoryApi.discounts.items)
            }
            recyclerDiscountList.adapter = adapter
        }
    }

    private fun setUpListeners() {
        with(binding) {
            expressAddButton.setOnClickListener { onExpressAddClicked(it) }
            amountTypeToggle.buttonDollar.setOnClickListener { selectAmountMode(it) }
            amountTypeToggle.buttonPercent.setOnClickListener { selectPercentMode(it) }
            expressEditText.setOnValueChangeListener { onExpressValueChanged(it!!) }
        }
    }

    /**
     * Empty text leaves nothing to add, so the button is disabled and the list is restored to full
     * opacity and clickable; any text enables the button, dims the list to DISABLE_ALPHA and
     * blocks its clicks.
     */
    private fun FragmentDiscountListBinding.onExpressValueChanged(s: String) {
        if (s.isNotEmpty()) {
            expressAddButton.isEnabled = true
            recyclerDiscountList.alpha = DISABLE_ALPHA
            adapter?.disableClicks(true)
        } else {
            expressAddButton.isEnabled = false
            recyclerDiscountList.alpha = 1.0f
            adapter?.disableClicks(false)
        }
    }

    /**
     * Switching mode resets the value to zero and disables the add button, so a number typed in
     * one mode is not carried into the other.
     */
    private fun FragmentDiscountListBinding.selectPercentMode(view: View) {
        moneyPickerMode = MoneyPickerMode.PERCENT
        expressAddButton.isEnabled = false
        expressEditText.mode = moneyPickerMode
        expressEditText.setValue(BigDecimal(0))
        with(amountTypeToggle) {
            buttonDollar.isSelected = false
            buttonPercent.isSelected = true
        }
    }

    private fun FragmentDiscountListBinding.selectAmountMode(view: View) {
        moneyPickerMode = MoneyPickerMode.AMOUNT
        expressAddButton.isEnabled = false
        expressEditText.mode = moneyPickerMode
        expressEditText.setValue(BigDecimal(0))
        with(amountTypeToggle) {
            buttonPercent.isSelected = false
            buttonDollar.isSelected = true
        }
    }

    /**
     * The action is logged first, then the guards run in order: a cart total not above zero, or
     * preauthorization mode, shows a snack bar and stops; a missing or non-positive value stops
     * silently. Example: with the edit text in PERCENT and a value of 10, a PERCENT discount of 10
     * is added. On phones the activity then closes; on tablets the screen stays open.
     */
    private fun FragmentDiscountListBinding.onExpressAddClicked(view: View) {
        appendMappedUserAction(UserActions.ACTION_ADD_CUSTOM_DISCOUNT)
        if (!CartApi.getTotal().isGreaterThanZero) {
            showSnackBar(ban.card.payanywhere.R.string.cart_total_less_zero, -1)
            return
        }
        if (saleMode == TransactionMode.PREAUTH) {
            showSnackBar(ban.card.payanywhere.R.string.discounts_preauth_message, -1)
            return
        }
        val value = expressEditText.value
        if (value == null || value.toDouble() <= 0.0) {
            return
        }
        when (expressEditText.mode) {
            MoneyPickerMode.AMOUNT -> CartApi.addExpressDiscount(value, Discount.DiscountType.FLAT)
            MoneyPickerMode.PERCENT -> CartApi.addExpressDiscount(value, Discount.DiscountType.PERCENT)
        }

        if (!deviceUtil.isTablet()) {
            activity?.finish()
        }
    }

    private fun openCart(view: View) {
        startActivity(Intent(requireContext(), CartActivity::class.java))
    }

    /**
     * Runs in the view lifecycle's scope so the views are updated on the main thread. The badge
     * shows only on phones with at least one item, and INVISIBLE keeps its space in the layout.
     * The added item is ignored and the whole list is redrawn.
     */
    override fun onCartChanged(added: InventoryItem?) {
        viewLifecycleOwner.lifecycleScope.launch {
            with(binding) {
                if (CartApi.getTotalItemCount() > 0 && !deviceUtil.isTablet()) {
                    cartButton.visibility = View.VISIBLE
                    cartQuantity.text = "${CartApi.getTotalItemCount()}"
                } else {
                    cartButton.visibility = View.INVISIBLE
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Reloads the list from the inventory but does not update the empty state.
     */
    fun refresh() {
        NABLog.d(TAG, "sync refresh")
        adapter?.submitList(mInventoryApi.discounts.items)
    }

    /**
     * With itemCount 0 the list is hidden, the empty layout is shown, and the early return skips
     * the last two lines; a null adapter falls through and shows the list.
     */
    private fun updateEmptyState() {
        with(binding) {
            adapter?.run {
                if (itemCount == 0) {
                    recyclerDiscountList.visibility = View.GONE
                    emptyContentLayout.visibility = View.VISIBLE
                    return
                }
            }
            recyclerDiscountList.visibility = View.VISIBLE
            emptyContentLayout.visibility = View.GONE
        }
    }

    companion object {
        private val TAG = DiscountListFragment::class.java.simpleName
        private const val DISABLE_ALPHA = 0.2f
        /**
         * The card may be null; it is stored under the same key that onCreateView reads back.
         */
        fun newInstance(creditCard: CreditCard?) = DiscountListFragment().apply {
            arguments = Bundle().apply {
                putParcelable("creditCard", creditCard)
            }
        }
    }
}
