/*
 * Wraps a JWTManager lookup as a Function0, so code can resolve it lazily from Koin instead of at
 * construction.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.data.util.JWTManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class JwtManagerInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<JWTManager> {
    override fun invoke(): JWTManager {
        // The when picks the scope: a KoinScopeComponent uses its own scope, and anything else
        // uses the root scope from getKoin.
        val scope = when (this.component) {
            is KoinScopeComponent -> this.component.scope
            else -> this.component.getKoin().scopeRegistry.rootScope
        }
        return scope.get<JWTManager>(qualifier = qualifier, parameters = parameters)
    }
}
