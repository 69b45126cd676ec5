/*
 * Acts as a () -> CoroutineDispatchers provider backed by Koin: the constructor only records where
 * and how to look, and the lookup itself happens at each invoke call, not at construction.
 */
package com.jalrorex.api

import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectCoroutineDispatchers(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> CoroutineDispatchers {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): CoroutineDispatchers {
    val component = injectComponent
    // Picks the component's own scope when it is a KoinScopeComponent, otherwise the Koin root
    // scope; Koin throws if no matching definition exists there.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(CoroutineDispatchers::class, injectQualifier, injectParameters)
  }
}
