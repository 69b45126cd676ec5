/*
 * Function object that returns a CartUtil from Koin when invoked, using the stored component's
 * default scope with the given qualifier and parameters; a null qualifier selects the unqualified
 * definition.
 */
package com.jalrorex.ui.navigation

import android.content.ComponentCallbacks
import com.jalrorex.util.CartUtil
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CartUtilInjector(private val componentCallbacks: ComponentCallbacks,
                       private val qualifier: Qualifier?,
                       private val parametersDefinition: ParametersDefinition?):() -> CartUtil
{
    override fun invoke(): CartUtil
    {
        return componentCallbacks.getDefaultScope().get(qualifier, parametersDefinition)
    }
}
