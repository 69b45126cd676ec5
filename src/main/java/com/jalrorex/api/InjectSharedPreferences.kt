/*
 * Gives access to the SharedPreferences registered in Koin through a () -> SharedPreferences
 * function, looking it up at each call rather than when the provider is built.
 */
package com.jalrorex.api

import android.content.SharedPreferences
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectSharedPreferences(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> SharedPreferences {
  private val injectComponent: KoinComponent = injectComponent

  /**
   * A non-null qualifier selects the SharedPreferences definition registered under that qualifier;
   * null selects the unqualified one.
   */
  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): SharedPreferences {
    val component = injectComponent
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(SharedPreferences::class, injectQualifier, injectParameters)
  }
}
