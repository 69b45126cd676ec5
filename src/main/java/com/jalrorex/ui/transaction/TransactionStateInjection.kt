/*
 * A zero-argument function that, whenever invoked, asks the Koin default scope of the supplied
 * Android component for TransactionState, forwarding the optional qualifier and parameters. No
 * result is stored, so sharing follows the Koin definition.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.transactionstate.TransactionState
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TransactionStateInjection(
	private val componentCallbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : Function0<TransactionState>, Lambda<TransactionState>(0) {
	override fun invoke(): TransactionState = componentCallbacks.getDefaultScope().get(TransactionState::class, qualifier, parameters)
}
