/*
 * Provides SettingsApi through a function that takes no arguments and queries the component's
 * default Koin scope on each call.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.api.SettingsApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SettingsApiResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> SettingsApi
{
    // Koin raises an error when no SettingsApi definition matches the qualifier.
    override fun invoke() : SettingsApi = callbacks.getDefaultScope().get(qualifier, parameters)
}
