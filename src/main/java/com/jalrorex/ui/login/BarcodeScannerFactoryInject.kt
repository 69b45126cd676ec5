/*
 * Wraps a Koin lookup of BarcodeScannerFactory in a zero-argument function, so the stored
 * component, qualifier and parameter supplier are used only when it is invoked.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.BarcodeScannerFactory
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BarcodeScannerFactoryInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<BarcodeScannerFactory> {
    /**
     * Resolution runs on every call, and a missing definition fails here rather than at
     * construction.
     */
    override operator fun invoke(): BarcodeScannerFactory =
        callbacks.getDefaultScope().get<BarcodeScannerFactory>(
            BarcodeScannerFactory::class,
            qualifier,
            function
        )
}
