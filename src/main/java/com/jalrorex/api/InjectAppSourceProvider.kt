/*
 * Looks up an AppSourceProvider in Koin each time it is invoked, using the stored component,
 * qualifier and parameter source, so an instance can be handed around as a plain () ->
 * AppSourceProvider provider.
 */
package com.jalrorex.api

import com.jalrorex.domain.common.AppSourceProvider
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectAppSourceProvider(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> AppSourceProvider {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): AppSourceProvider {
    val component = injectComponent
    // Scoped components resolve from their own scope; other components fall back to the root scope
    // of their Koin instance.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(AppSourceProvider::class, injectQualifier, injectParameters)
  }
}
