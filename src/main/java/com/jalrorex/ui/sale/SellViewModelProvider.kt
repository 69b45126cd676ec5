/*
 * Function object that resolves SellViewModel through Koin on each invoke, scoped to the given
 * ViewModelStoreOwner, so repeated calls on the same owner return the stored instance.
 */
package com.jalrorex.ui.sale

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SellViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SellViewModel {
    override operator fun invoke(): SellViewModel {
        return owner.getViewModel(
            qualifier = qualifier,
            clazz = SellViewModel::class,
            parameters = parameters
        )
    }
}
