/*
 * Supplies SaleViewModel as a function value, resolved by Koin against the given
 * ViewModelStoreOwner with an optional qualifier and parameter lambda.
 */
package com.jalrorex.ui.sale

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

import com.jalrorex.presentation.viewmodels.sale.SaleViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SaleViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> ViewModel {

    /**
     * Returned as ViewModel, so callers cast to SaleViewModel, and the instance lives in the
     * owner's store rather than in this provider.
     */
    override fun invoke(): ViewModel =
        owner.getViewModel(qualifier, SaleViewModel::class, function)
}
