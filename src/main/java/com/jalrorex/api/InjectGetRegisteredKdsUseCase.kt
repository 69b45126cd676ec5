/*
 * Supplies GetRegisteredKdsUseCase through Koin as a callable provider: fields keep the resolution
 * inputs fixed for the object's lifetime, and invoke performs the lookup against whichever scope
 * the component belongs to.
 */
package com.jalrorex.api

import com.jalrorex.data.kitchendisplay.GetRegisteredKdsUseCase
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectGetRegisteredKdsUseCase(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> GetRegisteredKdsUseCase {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): GetRegisteredKdsUseCase {
    val component = injectComponent
    // A null qualifier selects the unqualified definition; whether repeated calls return one
    // shared instance depends on how that definition is registered.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(GetRegisteredKdsUseCase::class, injectQualifier, injectParameters)
  }
}
