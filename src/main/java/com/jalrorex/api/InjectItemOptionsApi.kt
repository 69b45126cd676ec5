/*
 * Wraps a Koin lookup of ItemOptionsApi in a function object; construction stores the inputs and
 * invoke resolves the instance from the appropriate scope each time it runs.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectItemOptionsApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> ItemOptionsApi {
  private val injectComponent: KoinComponent = injectComponent

  /**
   * Null asks Koin for the definition registered without a qualifier.
   */
  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): ItemOptionsApi {
    val component = injectComponent
    // A missing definition surfaces as a Koin exception at this call.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(ItemOptionsApi::class, injectQualifier, injectParameters)
  }
}
