/*
 * Contract for a TLV tag, as raw bytes and as a string.
 */
package com.jalrorex.domain.common

interface TlvTag {
    val tag: ByteArray

    val tagString: String
}
