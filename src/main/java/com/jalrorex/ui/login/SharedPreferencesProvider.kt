/*
 * Wraps a lazy Koin lookup of SharedPreferences as a no-argument function, resolved only when
 * invoke runs.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import android.content.SharedPreferences
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SharedPreferencesProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?): Function0<Any> {
    override fun invoke(): Any {
        // Resolves again from the default scope of callbacks on each call; a null qualifier or
        // function gives an unqualified lookup without parameters.
        return callbacks.getDefaultScope().get(SharedPreferences::class, qualifier, function)
    }
}
