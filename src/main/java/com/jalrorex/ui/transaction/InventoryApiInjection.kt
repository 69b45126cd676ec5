/*
 * A zero-argument function that fetches InventoryApi from the given component's Koin default scope
 * on every invoke, forwarding the optional qualifier and definition parameters unchanged.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.api.InventoryApi
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InventoryApiInjection(
	private val componentCallbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : Function0<InventoryApi>, Lambda<InventoryApi>(0) {
	override fun invoke(): InventoryApi = componentCallbacks.getDefaultScope().get(InventoryApi::class, qualifier, parameters)
}
