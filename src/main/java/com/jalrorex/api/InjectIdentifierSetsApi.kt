/*
 * Resolves IdentifierSetsApi lazily through Koin each time the provider is called, using the
 * component, qualifier and parameters given at construction.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The opt-in is required because scopeRegistry.rootScope, used in invoke, is marked as a Koin
 * internal API.
 */
@OptIn(KoinInternalApi::class)
public class InjectIdentifierSetsApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> IdentifierSetsApi {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): IdentifierSetsApi {
    val component = injectComponent
    // Non-scoped components have no scope of their own, so lookup goes through the root scope of
    // the component's Koin instance.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(IdentifierSetsApi::class, injectQualifier, injectParameters)
  }
}
