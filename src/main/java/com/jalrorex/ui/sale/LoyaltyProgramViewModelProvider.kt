/*
 * Supplies LoyaltyProgramViewModel as a function value, obtained through Koin from the given
 * ViewModelStoreOwner.
 */
package com.jalrorex.ui.sale

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

import com.jalrorex.presentation.viewmodels.loyalty.LoyaltyProgramViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoyaltyProgramViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> ViewModel {
    /**
     * The ViewModel is looked up in the owner's ViewModelStore, so its lifetime follows that owner
     * rather than this provider, and the return type hides the concrete class.
     */
    override fun invoke(): ViewModel {
        return owner.getViewModel(qualifier, LoyaltyProgramViewModel::class, function)
    }
}
