/*
 * Invoking this object fetches Moshi from Koin, choosing the component's own scope when it has one
 * and the root scope otherwise.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.squareup.moshi.Moshi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class SettingsApiInjectMoshi(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> Moshi {
    override operator fun invoke(): Moshi {
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Whether the same Moshi instance comes back each call depends on how its Koin definition
        // is declared.
        return scope.get(Moshi::class, qualifier, parameters)
    }

}
