/*
 * Defers resolution of CoroutineDispatchers to call time: invoking this function object asks the
 * Koin default scope of the given callbacks for that type.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CoroutineDispatchersLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> CoroutineDispatchers {
    /**
     * Each call repeats the scope lookup, passing the stored qualifier and parameter supplier,
     * either of which may be null.
     */
    override fun invoke(): CoroutineDispatchers =
        callbacks.getDefaultScope().get(CoroutineDispatchers::class, qualifier, function)
}
