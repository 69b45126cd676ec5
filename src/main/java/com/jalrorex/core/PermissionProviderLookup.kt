/*
 * Function object that resolves PermissionProvider from the default Koin scope of the given
 * callbacks at the moment it is invoked.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.api.util.PermissionProvider
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PermissionProviderLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> PermissionProvider {
    /**
     * Every invoke performs a fresh lookup, passing the nullable qualifier and parameter supplier
     * unchanged.
     */
    override fun invoke(): PermissionProvider =
        callbacks.getDefaultScope().get(PermissionProvider::class, qualifier, function)
}
