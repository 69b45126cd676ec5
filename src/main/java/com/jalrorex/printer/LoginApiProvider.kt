/*
 * Supplies LoginApi lazily: invoke asks Koin for the instance with the stored qualifier and
 * parameter function.
 */
package com.jalrorex.printer

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.api.LoginApi

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class LoginApiProvider(private val component: KoinComponent,
                       private val qualifier: Qualifier?,
                       private val function: (() -> ParametersHolder)?): Function0<LoginApi> {
    override operator fun invoke(): LoginApi {
        // Scope selection matches the other providers: a KoinScopeComponent uses its scope,
        // anything else uses the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(LoginApi::class, qualifier, function)
    }
}
