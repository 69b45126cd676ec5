package com.jalrorex.di.util

import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.api.transaction.factory.TransactionServiceFactory
import com.jalrorex.api.util.PermissionProvider
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.util.DeviceUtil
import org.koin.java.KoinJavaComponent.get

/**
 * Koin lookups for classes that are not Koin components (plain Java classes, adapters, objects).
 * Each call asks Koin again, so it sees the current definitions. Kotlin callers may read the
 * properties or call the getters.
 */
object LegacyKoinProvider {

    /**
     * JvmName stops this getter clashing on the JVM with getDeviceUtil() below, which has the same
     * signature.
     */
    @get:JvmName("deviceUtil")
    val deviceUtil: DeviceUtil
        get() = getDeviceUtil()

    @get:JvmName("transactionServiceFactory")
    val transactionServiceFactory: TransactionServiceFactory
        get() = getTransactionServiceFactory()

    /**
     * Koin's get throws when nothing is bound for the class; it never returns null.
     */
    @JvmStatic
    fun getDeviceUtil(): DeviceUtil = get(DeviceUtil::class.java)

    @JvmStatic
    fun getTransactionServiceFactory(): TransactionServiceFactory = get(TransactionServiceFactory::class.java)

    @JvmStatic
    fun getCryptoService(): CryptoService = get(CryptoService::class.java)

    @JvmStatic
    fun getPermissionProvider(): PermissionProvider = get(PermissionProvider::class.java)

    @JvmStatic
    fun getReaderUtil(): ReaderUtil = get(ReaderUtil::class.java)
}
