/*
 * Callable that fetches IPrinterApi from the default Koin scope of the supplied callbacks when
 * invoked, not when built.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.printer.interfaces.IPrinterApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PrinterApiLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> IPrinterApi {
    /**
     * The lookup runs on each call, with the nullable qualifier and parameter supplier forwarded
     * as given.
     */
    override fun invoke(): IPrinterApi =
        callbacks.getDefaultScope().get(clazz = IPrinterApi::class, qualifier, function)
}
