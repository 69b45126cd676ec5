/*
 * Supplies TaxRateService through Koin as a () -> TaxRateService function, resolving it fresh on
 * each invocation with the given qualifier and parameters.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class SettingsApiInjectTaxRateService(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> TaxRateService {
    override operator fun invoke(): TaxRateService {
        val scope: Scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Returns exactly what Koin resolves; no instance is cached in this object.
        return scope.get(TaxRateService::class, qualifier, parameters)
    }

}
