package com.jalrorex.api.security.core

/**
 * Encrypts the values the app keeps at rest (credentials, PINs, card and customer fields) with the
 * current [com.jalrorex.api.security.interfaces.EncryptionService], and hashes data.
 */
interface CryptoService {

    /** Null when [data] is null or cannot be decrypted. */
    fun aesDecrypt(data: String?, iv: Any?): String?

    /** Null when [data] is null. */
    fun aesEncrypt(data: String?, iv: Any?): String?

    fun hash(input: ByteArray): ByteArray?

    /** Switches to the encryption service of the live or the test drive mode. */
    fun resetEncryptionService(isLiveMode: Boolean)
}
