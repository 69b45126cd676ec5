package com.jalrorex.api.security.interfaces

/**
 * Message digests of data and of text.
 */
interface HashingService {

    /**
     * The raw digest of the bytes. Callers must handle a null result.
     */
    fun hash(input: ByteArray): ByteArray?

    /** The digest of the UTF-8 text as upper-case hex. */
    fun hash(input: String): String
}
