/*
 * Resolves an AddItemViewModel from the Koin default scope of the given Android component each
 * time it is invoked, exposed as a no-argument function returning Any.
 */
package com.jalrorex.ui.inventory

import android.content.ComponentCallbacks
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AddItemViewModelLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: (() -> ParametersHolder)?
) :
  Lambda<Any>(0), Function0<Any> {
  /**
   * Qualifier and parameter supplier are forwarded unchanged, and either may be null.
   */
  override fun invoke(): Any = callbacks.getDefaultScope().get(AddItemViewModel::class, qualifier, function)
}
