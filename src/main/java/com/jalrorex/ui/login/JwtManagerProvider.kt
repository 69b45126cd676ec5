/*
 * Wraps a lazy Koin lookup of JWTManager as a no-argument function, so resolution happens only
 * when invoke runs.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.data.util.JWTManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class JwtManagerProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?): Function0<Any> {
    override fun invoke(): Any {
        // The lookup repeats on every call; a null qualifier selects the unqualified definition,
        // and a null function passes no parameters.
        return callbacks.getDefaultScope().get(JWTManager::class, qualifier, function)
    }
}
