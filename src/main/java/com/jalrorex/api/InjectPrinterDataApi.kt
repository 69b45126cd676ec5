/*
 * Provides PrinterDataApi on demand from Koin: the three constructor values are kept in private
 * fields and combined by invoke into one scope lookup per call.
 */
package com.jalrorex.api

import com.jalrorex.data.interfaces.PrinterDataApi
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectPrinterDataApi(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> PrinterDataApi {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): PrinterDataApi {
    val component = injectComponent
    // The if-expression chooses the scope, the component's own for a KoinScopeComponent, else the
    // root scope, before get resolves the type.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(PrinterDataApi::class, injectQualifier, injectParameters)
  }
}
