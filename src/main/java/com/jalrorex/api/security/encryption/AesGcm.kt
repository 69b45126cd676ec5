/*
 * Encrypts text to Base64 of the nonce followed by the cipher text and tag, and reverses it. Null
 * input gives null output both ways. decrypt returns null for bad Base64, input that is too short
 * or a failed tag check, while encrypt lets cipher errors reach the caller.
 */
package com.jalrorex.api.security.encryption

import android.util.Base64
import com.jalrorex.core.log.NABLog
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES/GCM over text: a fresh 12-byte nonce per value, stored in front of the cipher text, and the
 * whole encoded as Base64 without line breaks.
 */
internal object AesGcm {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val NONCE_BYTES = 12
    private const val TAG_BITS = 128
    private val TAG = AesGcm::class.java.simpleName
    private val random = SecureRandom()

    fun encrypt(key: SecretKey, data: String?): String? {
        if (data == null) return null
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // Each call takes a new random nonce; reusing one under the same key breaks GCM.
        val nonce = ByteArray(NONCE_BYTES).also { random.nextBytes(it) }
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
        val sealed = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
        // Example: 5 bytes of text give 12 + 5 + 16 tag bytes = 33, encoded as 44 characters.
        return Base64.encodeToString(nonce + sealed, Base64.NO_WRAP)
    }

    fun decrypt(key: SecretKey, data: String?): String? {
        if (data == null) return null
        return try {
            val bytes = Base64.decode(data, Base64.NO_WRAP)
            // At 12 bytes or fewer, nothing follows the nonce to decrypt.
            if (bytes.size <= NONCE_BYTES) return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, NONCE_BYTES))
            String(cipher.doFinal(bytes, NONCE_BYTES, bytes.size - NONCE_BYTES), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            NABLog.e(TAG, "decrypt", e)
            null
        } catch (e: IllegalArgumentException) {
            NABLog.e(TAG, "decrypt: not Base64", e)
            null
        }
    }
}
