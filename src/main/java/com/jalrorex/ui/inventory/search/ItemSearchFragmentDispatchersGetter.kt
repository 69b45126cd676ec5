/*
 * Resolves CoroutineDispatchers from the Koin default scope of the given component each time the
 * object is invoked, passing the stored qualifier and parameters through to the lookup.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ItemSearchFragmentDispatchersGetter(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> CoroutineDispatchers {
    /**
     * Nothing is cached, so every invoke performs a fresh scope lookup.
     */
    override operator fun invoke(): CoroutineDispatchers =
        callbacks.getDefaultScope().get(CoroutineDispatchers::class, qualifier, function)
}
