package com.jalrorex.api.util

import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.core.log.NABLog

class EncryptionCache(private var cryptoService: CryptoService) {
    private fun tryEncryptString(string: String): String? {
        return try {
            // Failure is logged and turned into null, so callers can report it instead of
            // returning a result.
            cryptoService.aesEncrypt(string, null)
        } catch (e: Exception) {
            NABLog.e("Failed to encrypt string", e, true)
            null
        }
    }

    private fun tryDecryptString(encryptedString: String): String? {
        return try {
            cryptoService.aesDecrypt(encryptedString, null)
        } catch (e: Exception) {
            NABLog.e("Failed to decrypt string", e, true)
            null
        }
    }

    fun encrypt(string: String): String {
        // Encrypt and decrypt share one cache, with keys prefixed by direction so a value cached
        // by one direction is not returned by the other.
        val stringCache = SharedCache.get("e" + string) as String?
        if (stringCache != null) {
            return stringCache
        }
        // If encryption fails, nothing is cached and an exception is thrown.
        var result = tryEncryptString(string)
        if (result == null) {
            throw IllegalStateException("Failed to encrypt string")
        }
        SharedCache.put("e" + string, result)
        return result
    }

    fun decrypt(string: String): String {
        val stringCache = SharedCache.get("d" + string) as String?
        if (stringCache != null) {
            return stringCache
        }
        var result = tryDecryptString(string)
        // If decryption fails, the input is cached and returned unchanged.
        if (result == null) {
            result = string
        }
        SharedCache.put("d" + string, result)
        return result
    }

}
