/*
 * Defers resolution of FeaturesApi to Koin until the object is called as a function; every call
 * repeats the scope choice and lookup with the same qualifier and parameter source.
 */
package com.jalrorex.api

import com.jalrorex.domain.device.FeaturesApi
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectFeaturesApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> FeaturesApi {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  /**
   * Null means no parameters are passed to the definition; otherwise the lambda is forwarded to
   * Koin unchanged.
   */
  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): FeaturesApi {
    val component = injectComponent
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(FeaturesApi::class, injectQualifier, injectParameters)
  }
}
