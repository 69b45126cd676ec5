/*
 * Function object that resolves InventoryCategoriesViewModel through Koin when invoked.
 * getSharedViewModel scopes the instance to the hosting activity rather than the fragment, so
 * fragments in the same activity share one instance and its category state.
 */
package com.jalrorex.ui.sale

import androidx.fragment.app.Fragment
import com.jalrorex.presentation.viewmodels.navigation.InventoryCategoriesViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InventoryCategoriesViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> InventoryCategoriesViewModel {
    override operator fun invoke(): InventoryCategoriesViewModel {
        return fragment.getSharedViewModel(
            qualifier = qualifier,
            clazz = InventoryCategoriesViewModel::class,
            parameters = parameters
        )
    }
}
