/*
 * Supplies the InventoryApi by Koin lookup only when invoked, from the default scope of the held
 * component callbacks; a null qualifier and null parameters mean the plain definition with no
 * parameters.
 */
package com.jalrorex.ui.navigation

import android.content.ComponentCallbacks
import com.jalrorex.api.InventoryApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InventoryApiInjector(private val componentCallbacks: ComponentCallbacks,
                           private val qualifier: Qualifier?,
                           private val parametersDefinition: ParametersDefinition?):() -> InventoryApi
{
    override fun invoke(): InventoryApi
    {
        return componentCallbacks.getDefaultScope().get(qualifier, parametersDefinition)
    }
}
