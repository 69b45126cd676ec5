/*
 * Looks up a BarcodeScannerFactory in the Koin default scope of the given Android component on
 * each invoke. The optional qualifier and parameter supplier are passed along, so the class can
 * serve as a lazy initializer.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.BarcodeScannerFactory
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BarcodeScannerFactoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
): Function0<BarcodeScannerFactory> {
    override fun invoke(): BarcodeScannerFactory = callbacks.getDefaultScope().get(BarcodeScannerFactory::class, qualifier, function)
}
