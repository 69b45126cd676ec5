/*
 * Resolves a ConnectivityVerifier from Koin on each invoke. The lookup runs when the function is
 * called, not when it is built, using the given qualifier and optional parameters.
 */
package com.jalrorex.printer

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.data.interfaces.ConnectivityVerifier

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class ConnectivityVerifierProvider(private val component: KoinComponent,
                                   private val qualifier: Qualifier?,
                                   private val function: (() -> ParametersHolder)?): Function0<ConnectivityVerifier> {
    override operator fun invoke(): ConnectivityVerifier {
        // A component with its own scope resolves there; any other component falls back to the
        // Koin root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // A null function means no injection parameters are passed.
        return scope.get(ConnectivityVerifier::class, qualifier, function)
    }
}
