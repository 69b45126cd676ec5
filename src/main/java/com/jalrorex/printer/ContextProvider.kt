/*
 * Function0 that looks up an Android Context in Koin each time it is invoked. It picks the
 * component's own scope when it has one, otherwise the root scope.
 */
package com.jalrorex.printer

import org.koin.core.annotation.KoinInternalApi
import android.content.Context

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class ContextProvider(private val component: KoinComponent,
                      private val qualifier: Qualifier?,
                      private val function: (() -> ParametersHolder)?): Function0<Context> {
    override operator fun invoke(): Context {
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The result depends on how Context is registered; a missing definition makes this call
        // throw.
        return scope.get(Context::class, qualifier, function)
    }
}
