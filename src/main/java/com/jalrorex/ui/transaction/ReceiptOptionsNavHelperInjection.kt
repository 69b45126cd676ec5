/*
 * A zero-argument function that looks up ReceiptOptionsNavHelper in the Koin default scope tied to
 * the given ComponentCallbacks, passing along the optional qualifier and parameters. Each call
 * repeats the lookup rather than caching the result here.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ReceiptOptionsNavHelperInjection(
	private val componentCallbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : Function0<ReceiptOptionsNavHelper>, Lambda<ReceiptOptionsNavHelper>(0) {
	override fun invoke(): ReceiptOptionsNavHelper = componentCallbacks.getDefaultScope().get(ReceiptOptionsNavHelper::class, qualifier, parameters)
}
