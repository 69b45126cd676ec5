/*
 * Acts as a provider factory function that resolves a SecondScreenStringProvider from Koin on each
 * call. It uses the component's own scope when the component has one, otherwise the root scope,
 * together with the stored qualifier and parameter supplier.
 */
package com.jalrorex.ui.semiintegration

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.presentation.secondscreen.SecondScreenStringProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SecondScreenStringProviderLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> SecondScreenStringProvider {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): SecondScreenStringProvider {
        // Scope components resolve from their own scope, others from the root scope
        val scope = if (component is KoinScopeComponent)
            component.scope
        else
            component.getKoin().scopeRegistry.rootScope
        // A fresh lookup is done on every invoke. Whether the same instance comes back depends on
        // how the provider is declared in Koin.
        return scope.get<SecondScreenStringProvider>(
            clazz = SecondScreenStringProvider::class,
            qualifier = qualifier,
            parameters = function
        )
    }
}
