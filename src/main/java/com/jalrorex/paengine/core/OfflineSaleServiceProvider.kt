/*
 * Fetches the sale service registered under the "OfflineSaleService" qualifier from the activity's
 * default Koin scope.
 */
package com.jalrorex.paengine.core

import com.jalrorex.api.interfaces.ISaleService
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.qualifier.named

class OfflineSaleServiceProvider(private val activity: PACoreActivity) {
    /**
     * Nothing here suspends, but callers still need a coroutine.
     */
    suspend fun getSaleService() = activity.getDefaultScope().get<ISaleService>(named("OfflineSaleService"))
}
