/*
 * Wraps a Koin lookup of BarcodeScannerFactory in the owner's default scope as a function value,
 * passing the qualifier and parameter lambda along unchanged.
 */
package com.jalrorex.ui.sale

import android.content.ComponentCallbacks

import com.jalrorex.BarcodeScannerFactory

import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BarcodeScannerFactoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> BarcodeScannerFactory {
    /**
     * Nothing is cached here, so each invoke asks the scope again.
     */
    override fun invoke(): BarcodeScannerFactory =
        callbacks.getDefaultScope().get(BarcodeScannerFactory::class, qualifier, function)
}
