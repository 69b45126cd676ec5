/*
 * Resolves SettingsApi from Koin each time the object is called as a function, keeping the lookup
 * inputs fixed from construction.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectSettingsApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> SettingsApi {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): SettingsApi {
    val component = injectComponent
    // Only scoped components resolve from their own scope; every other component goes to the root
    // scope of its Koin instance.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(SettingsApi::class, injectQualifier, injectParameters)
  }
}
