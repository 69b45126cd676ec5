package com.jalrorex.api.model

import androidx.annotation.VisibleForTesting

import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.core.log.NABLog

/**
 * A [CustomerName] whose parts are held encrypted. [getFirst] and [getLast] return them decrypted
 * through [CryptoService], or null when decryption fails.
 */
class EncryptedCustomerName(
    private val first: String?,
    private val last: String?,
    private val cryptoService: CryptoService,
) : CustomerName(first, last) {
    override fun getFirst(): String? {
        return getDecryptedNameOrNull(first)
    }

    override fun getLast(): String? {
        return getDecryptedNameOrNull(last)
    }

    @VisibleForTesting
    fun getDecryptedNameOrNull(name: String?): String? {
        return try {
            // Each call decrypts again, because only the encrypted value is stored.
            cryptoService.aesDecrypt(name, null)
        } catch (exception: Exception) {
            // The failure is logged first, so it stays visible even though null is returned.
            NABLog.e(exception, true)
            null
        }
    }
}
