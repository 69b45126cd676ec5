/*
 * Turns a Koin lookup of PACredentialManager into a () -> PACredentialManager function; nothing is
 * resolved until invoke, and each invoke repeats the lookup with the stored qualifier and
 * parameters.
 */
package com.jalrorex.api

import com.jalrorex.data.auth.PACredentialManager
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
public class InjectPACredentialManager(
  injectComponent: KoinComponent,
  injectQualifier: Qualifier?,
  injectParameters: (() -> ParametersHolder)?,
) : () -> PACredentialManager {
  private val injectComponent: KoinComponent = injectComponent

  private val injectQualifier: Qualifier? = injectQualifier

  private val injectParameters: (() -> ParametersHolder)? = injectParameters

  public override operator fun invoke(): PACredentialManager {
    val component = injectComponent
    // Scoped components see definitions in their own scope; for others the root scope of their
    // Koin instance is searched.
    return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
      .get(PACredentialManager::class, injectQualifier, injectParameters)
  }
}
