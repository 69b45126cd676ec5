/*
 * Defers lookup of the IFileApi binding until invocation, then fetches it from the Koin default
 * scope of the held component callbacks.
 */
package com.jalrorex.ui.inventory

import android.content.ComponentCallbacks
import com.jalrorex.api.interfaces.IFileApi
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class IFileApiLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: (() -> ParametersHolder)?
) :
  Lambda<Any>(0), Function0<Any> {
  /**
   * The return type is Any, so callers must cast the resolved instance back to IFileApi.
   */
  override fun invoke(): Any = callbacks.getDefaultScope().get(IFileApi::class, qualifier, function)
}
