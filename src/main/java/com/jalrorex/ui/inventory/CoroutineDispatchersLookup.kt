/*
 * Supplies CoroutineDispatchers, the type AddItemViewModel takes in its constructor, by asking the
 * component's Koin default scope whenever the function is invoked.
 */
package com.jalrorex.ui.inventory

import android.content.ComponentCallbacks
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class CoroutineDispatchersLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: (() -> ParametersHolder)?
) :
  Lambda<Any>(0), Function0<Any> {
  /**
   * The optional qualifier selects among bindings of this type, and the optional supplier provides
   * construction parameters.
   */
  override fun invoke(): Any = callbacks.getDefaultScope().get(CoroutineDispatchers::class, qualifier, function)
}
