/*
 * Defers resolving SharedPreferences until invoke is called, then reads it from the component's
 * scope or, for a plain KoinComponent, from the global root scope.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class SettingsApiInjectSharedPreferences(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> SharedPreferences {
    override operator fun invoke(): SharedPreferences {
        // Checking KoinScopeComponent first keeps scope-bound definitions reachable, which the
        // root scope does not hold.
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(SharedPreferences::class, qualifier, parameters)
    }

}
