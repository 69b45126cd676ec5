/*
 * Resolves SettingsApi from Koin on each invoke, so the lookup runs when the function is called
 * rather than when the injector is created.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class SettingsApiInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<SettingsApi> {
    override fun invoke(): SettingsApi {
        // The root scope is the fallback for components that carry no scope of their own.
        val scope = when (this.component) {
            is KoinScopeComponent -> this.component.scope
            else -> this.component.getKoin().scopeRegistry.rootScope
        }
        return scope.get<SettingsApi>(qualifier = qualifier, parameters = parameters)
    }
}
