/*
 * Creates or retrieves a SaleViewModel for the given ViewModelStoreOwner through Koin, packaged as
 * a no-argument function for deferred construction.
 */
package com.jalrorex.ui.tipssignature

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.jalrorex.presentation.viewmodels.sale.SaleViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SaleViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ViewModel> {

    /**
     * getViewModel reuses the instance held in the owner's ViewModelStore, so repeated calls
     * return the same model while that store lives.
     */
    override fun invoke(): ViewModel =
        owner.getViewModel(qualifier, SaleViewModel::class, function)
}
