/*
 * Supplies an EventBusWrapper as a () -> EventBusWrapper function, looking it up in the
 * component's default Koin scope whenever it is called.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.util.EventBusWrapper
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EventBusWrapperResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> EventBusWrapper
{
    // The lookup repeats on every call, and the qualifier and parameters pass to Koin unchanged.
    override fun invoke() : EventBusWrapper = callbacks.getDefaultScope().get(qualifier, parameters)
}
