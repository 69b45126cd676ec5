/*
 * Packages a deferred dependency lookup as a callable object: the class is a zero-arity `Lambda`
 * and a `() -> CoroutineDispatchers`, storing the component, qualifier and optional parameter
 * supplier until it is invoked.
 */
package com.jalrorex.ui.transaction.details

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [CoroutineDispatchers] from the Koin default scope of [callbacks]. */
class CoroutineDispatchersProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scopeParameters: (() -> ParametersHolder)?,
) : Lambda<CoroutineDispatchers>(0),
    () -> CoroutineDispatchers {
    /**
     * Every call asks Koin again, so whether a shared or a fresh instance comes back depends on
     * how the definition is declared; a missing definition makes Koin throw.
     */
    override fun invoke(): CoroutineDispatchers =
        callbacks.getDefaultScope().get(
            CoroutineDispatchers::class,
            qualifier,
            scopeParameters,
        )
}
