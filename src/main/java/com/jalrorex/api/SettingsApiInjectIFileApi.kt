/*
 * Turns a Koin component plus an optional qualifier and parameters into a () -> IFileApi provider
 * that resolves on every call rather than once.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.api.interfaces.IFileApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class SettingsApiInjectIFileApi(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> IFileApi {
    override operator fun invoke(): IFileApi {
        // The root-scope fallback goes through Koin's internal scope registry, hence the opt-in on
        // the class.
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(IFileApi::class, qualifier, parameters)
    }

}
