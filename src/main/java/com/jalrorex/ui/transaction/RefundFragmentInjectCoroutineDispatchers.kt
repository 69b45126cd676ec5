/*
 * Defers lookup of CoroutineDispatchers until it is needed: each invoke asks the component's
 * default Koin scope for it, passing the optional qualifier and parameter supplier through
 * unchanged.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the CoroutineDispatchers from the component's default Koin scope.
class RefundFragmentInjectCoroutineDispatchers(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: (() -> ParametersHolder)?,
) : Function0<CoroutineDispatchers> {
  /**
   * Nothing is cached, so every call repeats the scope lookup.
   */
  override fun invoke(): CoroutineDispatchers = callbacks.getDefaultScope().get<CoroutineDispatchers>(CoroutineDispatchers::class, qualifier, function)
}
