/*
 * Looks up the SecondScreenStringProvider in the component's default Koin scope each time it runs,
 * as an internal function value that is visible only within this module.
 */
package com.jalrorex.paengine.core

import android.content.ComponentCallbacks
import com.jalrorex.presentation.secondscreen.SecondScreenStringProvider
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class SecondScreenStringResolver(private val callbacks : ComponentCallbacks, private val qualifier : Qualifier?, private val parameters : (() -> ParametersHolder)?) : () -> SecondScreenStringProvider
{
    // With a null qualifier, Koin picks the provider's unqualified definition.
    override fun invoke() : SecondScreenStringProvider = callbacks.getDefaultScope().get(qualifier, parameters)
}
