/*
 * Routes encryption and decryption to a swappable EncryptionService and hashing to an injected
 * HashingService. The encryption service starts as the factory's live-mode choice. It is replaced
 * only when resetEncryptionService finds, through EncryptionUtil, that its type does not match the
 * requested mode.
 */
package com.jalrorex.api.security.core

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.security.interfaces.EncryptionService
import com.jalrorex.api.security.interfaces.HashingService
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.core.log.NABLog

class CryptoServiceImpl(
    private val encryptionServiceFactory: EncryptionServiceFactory,
    private val hashingService: HashingService,
    private val encryptionUtil: EncryptionUtil
) : CryptoService {

    private val TAG = CryptoServiceImpl::class.java.simpleName

    /**
     * Mutable so resetEncryptionService can swap it in place; the initial value always requests
     * live mode.
     */
    @VisibleForTesting
    var encryptionService: EncryptionService = encryptionServiceFactory.getEncryptionService(true)

    override fun aesDecrypt(data: String?, iv: Any?): String? {

        //The iv and salt are not used here
        return encryptionService.decrypt(data, null, null)
    }

    override fun aesEncrypt(data: String?, iv: Any?): String? {

        //The iv and salt are not used here
        return encryptionService.encrypt(data, null, null)
    }

    override fun hash(input: ByteArray): ByteArray? {
        return hashingService.hash(input)
    }

    override fun resetEncryptionService(isLiveMode: Boolean) {
        // For example, live mode with a LocalEncryptionService in place triggers a new factory
        // call, while an instance that already matches the mode is kept.
        if (encryptionUtil.isEncryptionServiceResetRequired(isLiveMode, encryptionService)) {
            encryptionService = encryptionServiceFactory.getEncryptionService(isLiveMode)
            NABLog.d(TAG, "resetEncryptionService isLiveMode ${isLiveMode} encryptionService ${encryptionService}")
        }
    }
}
