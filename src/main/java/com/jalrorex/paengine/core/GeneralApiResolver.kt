/*
 * Wraps a Koin lookup of GeneralApi in a function value that queries the component's default scope
 * each time it runs.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.api.GeneralApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GeneralApiResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> GeneralApi
{
    // Koin throws if no GeneralApi definition matches the qualifier.
    override fun invoke() : GeneralApi = callbacks.getDefaultScope().get(qualifier, parameters)
}
