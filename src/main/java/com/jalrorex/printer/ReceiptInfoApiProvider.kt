/*
 * Resolves ReceiptInfoApi through Koin on each invoke. The fields are set in a secondary
 * constructor instead of the primary one.
 */
package com.jalrorex.printer

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.api.ReceiptInfoApi

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class ReceiptInfoApiProvider : Function0<ReceiptInfoApi> {
    /**
     * Declared without an initializer, so the constructor must assign it.
     */
    private val component: KoinComponent
    /**
     * Runs only after construction, so qualifier and function are already set even though they are
     * declared below.
     */
    override operator fun invoke(): ReceiptInfoApi {
        // Uses the component's own scope if it has one, else the Koin root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ReceiptInfoApi::class, qualifier, function)
    }

    private val qualifier: Qualifier?
    private val function: (() -> ParametersHolder)?

    constructor(component: KoinComponent,
                qualifier: Qualifier?,
                function: (() -> ParametersHolder)?) {
        this.component = component
        this.qualifier = qualifier
        this.function = function
    }
}
