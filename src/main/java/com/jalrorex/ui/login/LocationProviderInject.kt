/*
 * Defers getting a LocationProvider from Koin until this function object is invoked, using the
 * stored component's default scope.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.data.interfaces.LocationProvider
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LocationProviderInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<LocationProvider> {
    /**
     * The qualifier and parameter supplier are forwarded unchanged on every call.
     */
    override operator fun invoke(): LocationProvider =
        callbacks.getDefaultScope().get<LocationProvider>(LocationProvider::class, qualifier, function)
}
