/*
 * Packages a Koin lookup of MerchantSettingsSyncManager as a no-argument function, so the manager
 * is obtained from the callbacks' default scope only when called.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.presentation.datasync.MerchantSettingsSyncManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MerchantSettingsSyncManagerLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> MerchantSettingsSyncManager {
    /**
     * Repeats the scope lookup on every call, with the stored nullable qualifier and parameter
     * supplier.
     */
    override fun invoke(): MerchantSettingsSyncManager =
        callbacks.getDefaultScope().get(MerchantSettingsSyncManager::class, qualifier, function)
}
