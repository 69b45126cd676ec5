/*
 * Provides InventoryApi as a () -> InventoryApi function whose every call asks Koin for the
 * instance, so resolution waits until use rather than construction.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectInventoryApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> InventoryApi {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): InventoryApi {
    val component = injectComponent
    // The scope is re-chosen per call from the stored component: its own scope if scoped, the Koin
    // root scope otherwise.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(InventoryApi::class, injectQualifier, injectParameters)
  }
}
