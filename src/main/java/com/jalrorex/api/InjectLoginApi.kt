/*
 * Resolves LoginApi from Koin whenever the object is invoked, letting callers hold a provider
 * function instead of the LoginApi instance itself.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectLoginApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> LoginApi {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): LoginApi {
    val component = injectComponent
    // Uses the component's scope when it implements KoinScopeComponent and the root scope
    // otherwise, passing qualifier and parameters through as given.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(LoginApi::class, injectQualifier, injectParameters)
  }
}
