/*
 * Function object that resolves SoldByViewModel through Koin when invoked, shared at the hosting
 * activity level through getSharedViewModel, so fragments in that activity see the same employee
 * state.
 */
package com.jalrorex.ui.sale

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SoldByViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SoldByViewModel {
    override operator fun invoke(): SoldByViewModel {
        return fragment.getSharedViewModel(
            qualifier = qualifier,
            clazz = SoldByViewModel::class,
            parameters = parameters
        )
    }
}
