/*
 * Wraps a Koin lookup of CashDiscountingState in the owner's default scope as a function value;
 * the qualifier and parameter lambda may be null.
 */
package com.jalrorex.ui.sale

import android.content.ComponentCallbacks

import com.jalrorex.api.CashDiscountingState

import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CashDiscountingStateProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> CashDiscountingState {

    /**
     * Each invoke resolves from the scope afresh, because this class holds no instance.
     */
    override fun invoke(): CashDiscountingState =
        callbacks.getDefaultScope().get(CashDiscountingState::class, qualifier, function)
}
