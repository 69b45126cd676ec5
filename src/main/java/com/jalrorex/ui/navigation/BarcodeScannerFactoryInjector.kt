/*
 * Defers resolving a BarcodeScannerFactory through Koin: the constructor only stores the
 * component, qualifier and parameters, and each invoke looks the factory up in that component's
 * default scope.
 */
package com.jalrorex.ui.navigation

import android.content.ComponentCallbacks
import com.jalrorex.BarcodeScannerFactory
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BarcodeScannerFactoryInjector(private val componentCallbacks: ComponentCallbacks,
                                    private val qualifier: Qualifier?,
                                    private val parametersDefinition: ParametersDefinition?): () -> BarcodeScannerFactory
{
    override fun invoke(): BarcodeScannerFactory
    {
        // Koin throws here if no matching definition exists.
        return componentCallbacks.getDefaultScope().get(qualifier, parametersDefinition)
    }
}
