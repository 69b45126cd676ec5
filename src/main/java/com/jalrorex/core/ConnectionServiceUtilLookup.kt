/*
 * Wraps a Koin lookup of ConnectionServiceUtil in a no-argument function object, so the dependency
 * is fetched when called rather than when constructed.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.api.ConnectionServiceUtil
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ConnectionServiceUtilLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> ConnectionServiceUtil {
    /**
     * Looks up the default scope of the callbacks again on every call; the qualifier and parameter
     * supplier may be null and are passed to Koin unchanged.
     */
    override fun invoke(): ConnectionServiceUtil =
        callbacks.getDefaultScope().get(ConnectionServiceUtil::class, qualifier, function)
}
