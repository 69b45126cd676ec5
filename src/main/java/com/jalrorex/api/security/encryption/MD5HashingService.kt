/*
 * Computes MD5 digests with java.security.MessageDigest as raw bytes or an uppercase hex string.
 * Both overloads share one private helper, which logs and returns an empty array if the algorithm
 * is unavailable.
 */
package com.jalrorex.api.security.encryption

import com.jalrorex.api.security.interfaces.HashingService
import com.jalrorex.core.log.NABLog
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Implementation for getting hashes using the MD5 algorithm
 */
class MD5HashingService : HashingService {

    override fun hash(input: ByteArray): ByteArray {
        return hash(input, "MD5")
    }

    override fun hash(input: String): String {
        val value = hash(input.toByteArray(), "MD5")
        // BigInteger with signum 1 reads the digest as unsigned, and %032X zero-pads, so a 16-byte
        // digest always yields 32 hex characters.
        return value?.let { String.format("%032X", BigInteger(1, it)) } ?: ""
    }

    private fun hash(input: ByteArray, algorithm: String): ByteArray {
        val hashBytes: ByteArray
        try {
            val digest = MessageDigest.getInstance(algorithm)
            digest.update(input, 0, input.size)
            hashBytes = digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            NABLog.e(e)
            return byteArrayOf()
        }
        return hashBytes
    }
}
