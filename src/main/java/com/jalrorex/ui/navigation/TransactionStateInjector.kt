/*
 * Gives a TransactionState from Koin each time it is invoked, searching the stored component's
 * default scope; whether repeated calls return one instance depends on how the definition is
 * registered, not on this class.
 */
package com.jalrorex.ui.navigation

import android.content.ComponentCallbacks
import com.jalrorex.transactionstate.TransactionState
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TransactionStateInjector(private val componentCallbacks: ComponentCallbacks,
                               private val qualifier: Qualifier?,
                               private val parametersDefinition: ParametersDefinition?):() -> TransactionState
{
    override fun invoke(): TransactionState
    {
        return componentCallbacks.getDefaultScope().get(qualifier, parametersDefinition)
    }
}
