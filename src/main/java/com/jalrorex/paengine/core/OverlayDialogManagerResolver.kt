/*
 * Resolves an OverlayDialogManager from the component's default Koin scope whenever invoked,
 * exposing the lookup as a function value.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class OverlayDialogManagerResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> OverlayDialogManager
{
    // Resolution happens on each call, not at construction, so Koin must be started before the
    // first invocation.
    override fun invoke() : OverlayDialogManager = callbacks.getDefaultScope().get(qualifier, parameters)
}
