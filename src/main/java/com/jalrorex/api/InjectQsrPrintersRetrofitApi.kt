/*
 * Supplies QsrPrintersRetrofitApi through Koin as a callable provider, resolving the instance at
 * each invoke from the component's scope or the root scope with the stored qualifier and
 * parameters.
 */
package com.jalrorex.api

import com.jalrorex.data.network.retrofit.QsrPrintersRetrofitApi
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectQsrPrintersRetrofitApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> QsrPrintersRetrofitApi {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  /**
   * When non-null, this lambda supplies the parameters handed to the definition; null passes none.
   */
  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): QsrPrintersRetrofitApi {
    val component = injectComponent
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(QsrPrintersRetrofitApi::class, injectQualifier, injectParameters)
  }
}
