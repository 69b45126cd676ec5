/*
 * Lazily resolves CoroutineDispatchers through Koin and fits any place that takes a () ->
 * CoroutineDispatchers, such as a lazy initializer.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CoroutineDispatchersInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<CoroutineDispatchers> {
    /**
     * The lookup happens at call time, so the Koin definition must be registered before the first
     * invoke.
     */
    override operator fun invoke(): CoroutineDispatchers =
        callbacks.getDefaultScope().get<CoroutineDispatchers>(
            CoroutineDispatchers::class,
            qualifier,
            function
        )
}
