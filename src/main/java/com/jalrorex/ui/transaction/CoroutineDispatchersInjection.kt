/*
 * A zero-argument function that resolves CoroutineDispatchers from the Koin default scope of the
 * given Android component, forwarding the optional qualifier and parameters. Each invoke does a
 * new lookup, so sharing depends on the Koin definition.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CoroutineDispatchersInjection(
	private val componentCallbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : Function0<CoroutineDispatchers>, Lambda<CoroutineDispatchers>(0) {
	override fun invoke(): CoroutineDispatchers = componentCallbacks.getDefaultScope().get(CoroutineDispatchers::class, qualifier, parameters)
}
