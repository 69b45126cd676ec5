/*
 * Callable wrapper that resolves InventoryApi from the default Koin scope of the given callbacks
 * each time it is invoked.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.api.InventoryApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InventoryApiLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> InventoryApi {
    /**
     * The stored qualifier and parameter supplier, possibly null, go straight to the scope lookup.
     */
    override fun invoke(): InventoryApi =
        callbacks.getDefaultScope().get(InventoryApi::class, qualifier, function)
}
