package com.jalrorex.api

import com.jalrorex.api.interfaces.ISaleService

import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named

/**
 * Provides the offline sale service registered in Koin
 */
object OfflineSaleServiceFactory : KoinComponent {

    /**
     * Get the ISaleService registered under the "OfflineSaleService" qualifier
     */
    @JvmStatic
    fun getOfflineSaleService(): ISaleService =
        getKoin().get(named("OfflineSaleService"))
}
