/*
 * Turns a Koin lookup of UpdateCloudMessagingToken into a Function0 that performs the lookup again
 * on every call.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class UpdateCloudMessagingTokenInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<UpdateCloudMessagingToken> {
    override fun invoke(): UpdateCloudMessagingToken {
        // The scope is chosen on each call: the component's own scope when it is a
        // KoinScopeComponent, and the root scope otherwise.
        val scope = when (this.component) {
            is KoinScopeComponent -> this.component.scope
            else -> this.component.getKoin().scopeRegistry.rootScope
        }
        return scope.get<UpdateCloudMessagingToken>(qualifier = qualifier, parameters = parameters)
    }
}
