/*
 * Wraps a Koin lookup of ItemOptionsApi as a no-argument function, so a caller can hold it and
 * resolve the API later from the component's default scope with the stored qualifier and
 * parameters.
 */
package com.jalrorex.ui.navigation

import android.content.ComponentCallbacks
import com.jalrorex.api.ItemOptionsApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ItemOptionsApiInjector(private val componentCallbacks: ComponentCallbacks,
                             private val qualifier: Qualifier?,
                             private val parametersDefinition: ParametersDefinition?):() -> ItemOptionsApi
{
    override fun invoke(): ItemOptionsApi
    {
        return componentCallbacks.getDefaultScope().get(qualifier, parametersDefinition)
    }
}
