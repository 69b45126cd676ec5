/*
 * Resolves UpdateCloudMessagingToken from Koin on every invoke, using the component's own scope
 * when it has one and the root scope otherwise, so callers can keep a provider instead of an
 * instance.
 */
package com.jalrorex.api

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectUpdateCloudMessagingToken(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> UpdateCloudMessagingToken {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): UpdateCloudMessagingToken {
    val component = injectComponent
    // Qualifier and parameter source reach get exactly as they were given to the constructor.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(UpdateCloudMessagingToken::class, injectQualifier, injectParameters)
  }
}
