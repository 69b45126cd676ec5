/*
 * Looks up ItemOptionsApi in the Koin default scope of the given component whenever it is invoked.
 * It forwards the optional qualifier and parameter supplier, so it fits where a () ->
 * ItemOptionsApi is needed.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.api.ItemOptionsApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ItemOptionsApiProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
): Function0<ItemOptionsApi> {
    override fun invoke(): ItemOptionsApi = callbacks.getDefaultScope().get(ItemOptionsApi::class, qualifier, function)
}
