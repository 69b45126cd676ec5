package com.jalrorex.api.security.interfaces

/**
 * Symmetric encryption of text kept at rest. The result of [encrypt] is Base64 text that only
 * [decrypt] of the same service (same key) turns back; [iv] and [salt] are optional extras that
 * the implementations may ignore.
 */
interface EncryptionService {

    /** Null when [data] is null. */
    fun encrypt(data: String?, iv: ByteArray?, salt: ByteArray?): String?

    /** Null when [data] is null or was not encrypted with this service's key. */
    fun decrypt(data: String?, iv: ByteArray?, salt: ByteArray?): String?
}
