/*
 * Supplies SharedPreferences through Koin as a callable, deferring the lookup until invoke and
 * keeping the caller's component, qualifier and parameters for it.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import android.content.SharedPreferences

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class SharedPreferencesInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences {
        val scope = when (this.component) {
            is KoinScopeComponent -> this.component.scope
            else -> this.component.getKoin().scopeRegistry.rootScope
        }
        // With a qualifier, Koin picks the definition registered under that name, and with null it
        // picks the default SharedPreferences definition.
        return scope.get<SharedPreferences>(qualifier = qualifier, parameters = parameters)
    }
}
