/*
 * Defers resolution of CoroutineDispatchers to call time, so each invoke asks Koin for the
 * definition that matches the stored qualifier and parameters.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.domain.util.CoroutineDispatchers

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class CoroutineDispatchersInjector(
  private val component: KoinComponent,
  private val `qualifier`: Qualifier?,
  private val `parameters`: (() -> ParametersHolder)?,
) : Function0<CoroutineDispatchers> {
  override fun invoke(): CoroutineDispatchers {
    val scope = when (this.component) {
      is KoinScopeComponent -> this.component.scope
      else -> this.component.getKoin().scopeRegistry.rootScope
    }
    // A null qualifier selects the unqualified definition, and get throws if no matching
    // definition can be reached from the chosen scope.
    return scope.get<CoroutineDispatchers>(qualifier = `qualifier`, parameters = `parameters`)
  }
}
