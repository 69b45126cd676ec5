/*
 * Exposes a Koin lookup of the inventory API as a zero-argument function object, so code expecting
 * `() -> InventoryApi` can obtain the client on demand.
 */
package com.jalrorex.ui.transaction.details

import android.content.ComponentCallbacks
import com.jalrorex.api.InventoryApi
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [InventoryApi] from the Koin default scope of [callbacks]. */
class InventoryApiProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scopeParameters: (() -> ParametersHolder)?,
) : Lambda<InventoryApi>(0),
    () -> InventoryApi {
    /**
     * Nothing is memoized here: each call queries the default scope again, and a null qualifier or
     * parameter supplier simply means none is passed to Koin.
     */
    override fun invoke(): InventoryApi =
        callbacks.getDefaultScope().get(
            InventoryApi::class,
            qualifier,
            scopeParameters,
        )
}
