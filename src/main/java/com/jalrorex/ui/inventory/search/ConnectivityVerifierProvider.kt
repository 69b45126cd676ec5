/*
 * Fetches a ConnectivityVerifier from the Koin default scope of the given Android component on
 * every invoke. The optional qualifier and parameter supplier are handed to the lookup, so it can
 * back lazy injection.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.data.interfaces.ConnectivityVerifier
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ConnectivityVerifierProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
): Function0<ConnectivityVerifier> {
    override fun invoke(): ConnectivityVerifier = callbacks.getDefaultScope().get(ConnectivityVerifier::class, qualifier, function)
}
