/*
 * Supplies a ConnectivityVerifier on demand: invoking this object queries the stored component's
 * default Koin scope with the stored qualifier and parameter supplier.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.data.interfaces.ConnectivityVerifier
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ConnectivityVerifierInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ConnectivityVerifier> {
    /**
     * No instance is cached here, so each invoke is a fresh lookup.
     */
    override operator fun invoke(): ConnectivityVerifier =
        callbacks.getDefaultScope().get<ConnectivityVerifier>(
            ConnectivityVerifier::class,
            qualifier,
            function
        )
}
