/*
 * Supplies CoroutineDispatchers lazily from Koin: nothing is looked up at construction, and every
 * invoke call repeats the lookup with the stored qualifier and parameters.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class SettingsApiInjectCoroutineDispatchers(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> CoroutineDispatchers {
    override operator fun invoke(): CoroutineDispatchers {
        // Using the component's own scope first lets scoped definitions win; otherwise the root
        // scope is used.
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(CoroutineDispatchers::class, qualifier, parameters)
    }

}
