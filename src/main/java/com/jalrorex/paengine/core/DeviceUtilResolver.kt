/*
 * Resolves a DeviceUtil from the component's default Koin scope on each invocation, packaged as a
 * plain function value.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.util.DeviceUtil
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DeviceUtilResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> DeviceUtil
{
    // A null qualifier selects the unqualified definition, and null parameters supplies none.
    override fun invoke() : DeviceUtil = callbacks.getDefaultScope().get(qualifier, parameters)
}
