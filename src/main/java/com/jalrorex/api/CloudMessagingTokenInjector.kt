/*
 * Lets callers hold a deferred lookup of CloudMessagingToken, which runs against Koin each time
 * invoke is called.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class CloudMessagingTokenInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<CloudMessagingToken> {
    override fun invoke(): CloudMessagingToken {
        // Scoped components resolve in their own scope, and any other component falls back to the
        // root scope of its Koin instance.
        val scope = when (this.component) {
            is KoinScopeComponent -> this.component.scope
            else -> this.component.getKoin().scopeRegistry.rootScope
        }
        return scope.get<CloudMessagingToken>(qualifier = qualifier, parameters = parameters)
    }
}
