/*
 * Serves a PACredentialManager from Koin each time it is invoked, using the given component's
 * scope when it has one and the root scope otherwise.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.data.auth.PACredentialManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class PaCredentialManagerInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<PACredentialManager> {
    override fun invoke(): PACredentialManager {
        val scope = when (this.component) {
            is KoinScopeComponent -> this.component.scope
            else -> this.component.getKoin().scopeRegistry.rootScope
        }
        // Koin throws here if no PACredentialManager definition matches the qualifier in the
        // resolved scope.
        return scope.get<PACredentialManager>(qualifier = qualifier, parameters = parameters)
    }
}
