/*
 * Supplies CoroutineDispatchers lazily as a function object: each invoke looks the instance up in
 * the Koin default scope of the given component, using the stored qualifier and parameters.
 */
package com.jalrorex.ui.sale

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CoroutineDispatchersProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> CoroutineDispatchers {
    override operator fun invoke(): CoroutineDispatchers {
        return callbacks.getDefaultScope()
            .get<CoroutineDispatchers>(CoroutineDispatchers::class, qualifier, parameters)
    }
}
