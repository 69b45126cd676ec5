/*
 * Provides an ILogoutController on demand: invoking the object resolves it from Koin, so the
 * lookup happens when the controller is needed, not when the injector is built.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.domain.interfaces.ILogoutController

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class LogoutControllerInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ILogoutController> {
    override fun invoke(): ILogoutController {
        val scope = when (this.component) {
            is KoinScopeComponent -> this.component.scope
            else -> this.component.getKoin().scopeRegistry.rootScope
        }
        // The stored qualifier and parameters lambda are handed to Koin unchanged on each lookup.
        return scope.get<ILogoutController>(qualifier = qualifier, parameters = parameters)
    }
}
