/*
 * Keeps a terminal cart screen's view state in step with a TerminalCart. Events passed to
 * handleEvent become cart calls run in viewModelScope, while the collector started in init copies
 * the cart's calculatedAmounts into state. Charge amount changes go through a dispatcher with
 * parallelism of one, so they reach the cart in order. Tax and service-fee changes update state
 * first and then push to the cart. onResume sends the stored charge amount back to the cart.
 */
package com.jalrorex.presentation.viewmodels.sale.terminal.cart

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.TerminalCart
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModelV1
import kotlinx.coroutines.launch

class TerminalCartViewModel(
    val settingsApi: SettingsApi,
    private val cart: TerminalCart,
    context: Context,
    coroutineDispatchers: CoroutineDispatchers,
) : BaseViewModelV1<TerminalCartEvent, TerminalCartViewModelState, TerminalCartState>(
    context,
    coroutineDispatchers
),
    DefaultLifecycleObserver {
    /** Charge amounts are applied one at a time, in the order they are keyed. */
    private val chargeAmountDispatcher = dispatchers.compute.limitedParallelism(1)

    init {
        // Sets the cart's tax flag from settings before collecting, so totals computed after this
        // point reflect it; collect keeps this coroutine suspended for as long as the flow emits.
        viewModelScope.launch(dispatchers.io) {
            // apply the tax setting to the cart
            cart.setTaxEnabled(settingsApi.isTaxEnabled)
            // update calculatedAmounts when calculatedAmounts changes
            cart.calculatedAmounts.collect {
                // Locks on state so this read-copy-write cannot interleave with the one in
                // updateChargeAmount and drop the other's field.
                synchronized(state) {
                    state.value =
                        state.value.copy(
                            viewState = state.value.viewState.copy(calculatedTotals = it),
                        )
                }
            }
        }
    }

    override fun handleEvent(event: TerminalCartEvent) {
        when (event) {
            is TerminalCartEvent.CartButtonPressed -> {
                applyEffect(TerminalCartViewEffect.ShowCart)
            }

            is TerminalCartEvent.UpdateChargeAmount -> {
                updateChargeAmount(event.chargeAmount)
            }

            is TerminalCartEvent.TaxStateChanged -> {
                updateTaxEnabled(event.enabled)
            }

            // Recalculates before emitting StartCardRead, so the card read starts only after
            // calculateAmounts returns.
            TerminalCartEvent.RefreshCartTotalAndStartCardRead -> {
                viewModelScope.launch {
                    cart.calculateAmounts()
                    applyEffect(TerminalCartViewEffect.StartCardRead)
                }
            }

            is TerminalCartEvent.ClearCart -> {
                // Clearing routes a zero amount through the same ordered path as a keyed amount.
                resetChargeAmount()
            }
        }
    }

    private fun resetChargeAmount() {
        updateChargeAmount(Money.ZERO)
    }

    private fun updateChargeAmount(chargeAmount: Money) {
        // For example, if 1.00 and then 1.50 are keyed quickly, the two runs do not overlap, so
        // both the cart and state end at 1.50.
        viewModelScope.launch(chargeAmountDispatcher) {
            cart.setTerminalChargeAmount(chargeAmount)
            synchronized(state) {
                state.value =
                    state.value.copy(
                        viewState = state.value.viewState.copy(chargeAmount = chargeAmount),
                    )
            }
        }
    }

    private fun updateTaxEnabled(enabled: Boolean) {
        // State changes at once on the caller's thread; the cart is updated afterwards, and the
        // new totals arrive through the collector in init.
        state.value =
            state.value.copy(
                viewState = state.value.viewState.copy(taxEnabled = enabled),
            )

        viewModelScope.launch(dispatchers.compute) {
            cart.setTaxEnabled(enabled)
        }
    }

    fun changeCdEnabledState(enabled: Boolean) {
        // Rows show only if settings allow it and enabled is true; for example, not eligible with
        // enabled true gives cdRowsVisible false and cdEnabled true.
        state.value =
            state.value.copy(
                viewState = state.value.viewState.copy(
                    cdRowsVisible = settingsApi.isDiscountedCashDisplayEligible && enabled,
                    cdEnabled = enabled,
                ),
            )

        viewModelScope.launch(dispatchers.compute) {
            cart.setServiceFeeEnabled(enabled)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Pushes the amount held in state back into the cart each time the owner resumes.
        viewModelScope.launch(dispatchers.compute) {
            cart.setTerminalChargeAmount(state.value.viewState.chargeAmount)
        }
    }

    /**
     * Tax starts from settingsApi.isTaxEnabled here, matching the cart setting applied in init.
     */
    override val initialState: TerminalCartViewModelState
        get() =
            TerminalCartViewModelState(
                TerminalCartState(
                    cdRowsVisible = settingsApi.isDiscountedCashDisplayEligible && settingsApi.serviceFeeEnabledPerCheckout,
                    cdEnabled = settingsApi.serviceFeeEnabledPerCheckout,
                    taxEnabled = settingsApi.isTaxEnabled,
                    calculatedTotals = cart.calculatedAmounts.value,
                    chargeAmount = cart.chargeAmount,
                ),
            )
}
