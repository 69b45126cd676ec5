package com.jalrorex.api.util

import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.core.log.NABLog

class EncryptionCache(private var cryptoService: CryptoService) {
    private fun tryEncryptString(string: String): String? {
        return try {
            // Failure is logged and turned into null, so callers fall back to returning the input
            // unchanged.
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
        // Encrypt and decrypt share one cache keyed by the input string, so a value cached by one
        // direction is returned by the other for the same key.
        val stringCache = SharedCache.get(string) as String?
        if (stringCache != null) {
            return stringCache
        }
        // If encryption fails, the plaintext itself is cached and returned as the result.
        var result = tryEncryptString(string)
        if (result == null) {
            result = string
        }
        SharedCache.put(string, result)
        return result
    }

    fun decrypt(string: String): String {
        val stringCache = SharedCache.get(string) as String?
        if (stringCache != null) {
            return stringCache
        }
        var result = tryDecryptString(string)
        // If decryption fails, the input is cached and returned unchanged.
        if (result == null) {
            result = string
        }
        SharedCache.put(string, result)
        return result
    }

}
