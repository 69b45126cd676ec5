/*
 * Wraps a Koin lookup as a zero-argument Kotlin function object, so it can be handed to anything
 * that expects a `() -> ConnectivityVerifier`; the qualifier and parameter supplier are kept for
 * the lookup.
 */
package com.jalrorex.ui.transaction.details

import android.content.ComponentCallbacks
import com.jalrorex.data.interfaces.ConnectivityVerifier
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [ConnectivityVerifier] from the Koin default scope of [callbacks]. */
class ConnectivityVerifierProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scopeParameters: (() -> ParametersHolder)?,
) : Lambda<ConnectivityVerifier>(0),
    () -> ConnectivityVerifier {
    /**
     * The lookup runs again on every call and nothing is cached here; a null qualifier selects the
     * unqualified definition, and Koin throws if no matching definition exists.
     */
    override fun invoke(): ConnectivityVerifier =
        callbacks.getDefaultScope().get(
            ConnectivityVerifier::class,
            qualifier,
            scopeParameters,
        )
}
