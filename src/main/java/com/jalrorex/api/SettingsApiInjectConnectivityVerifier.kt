/*
 * Resolves a ConnectivityVerifier from Koin each time the object is invoked, so it can be passed
 * wherever a () -> ConnectivityVerifier factory is expected.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.data.interfaces.ConnectivityVerifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Opt-in is required because the fallback reads Koin's internal scope registry.
 */
@OptIn(KoinInternalApi::class)
class SettingsApiInjectConnectivityVerifier(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> ConnectivityVerifier {
    override operator fun invoke(): ConnectivityVerifier {
        // Scoped components resolve from their own scope; any other component falls back to its
        // Koin root scope.
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ConnectivityVerifier::class, qualifier, parameters)
    }

}
