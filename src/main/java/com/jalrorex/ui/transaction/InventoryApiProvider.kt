/*
 * Resolves an InventoryApi from the Koin default scope of the given component. It acts as a
 * function value and passes the optional qualifier and parameter supplier through to the lookup.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.api.InventoryApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InventoryApiProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> InventoryApi {

    /**
     * Each invocation does a new scope lookup.
     */
    override fun invoke(): InventoryApi =
        callbacks.getDefaultScope()
            .get(InventoryApi::class, qualifier, function)
}
