/*
 * Packs a certificate chain into one Base64 string when initialConfig.n is set. Each encoded
 * certificate is preceded by its length as a four-byte little-endian int, and the concatenation is
 * encoded without line breaks; B9 carries the string or null together with a status value.
 */
package com.zalmeza.android.fpjs_pro_internal

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal object A9 {
    fun a(chain: G, initialConfig: x_2): B9 {
        // With the flag off, chain is never read and the status is L8.b.
        if (!initialConfig.n) return B9(null, L8.b)

        val result = g9.a(runCatching {
            // A null list, element or encoding throws inside runCatching, so the result is
            // B9(null, K8.b).
            val encodedList = chain.a!!.map { it!!.encoded!! }
            // Each certificate is preceded by its length as a little-endian int
            val chunks = encodedList.map { encoded ->
                listOf(
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(encoded.size).array(),
                    encoded
                )
            }.flatten()

            // Certificates of 300 and 500 bytes need 4 + 300 + 4 + 500 = 808 bytes.
            val buffer = ByteBuffer.allocate(chunks.sumOf { it.size })
            chunks.forEach { buffer.put(it) }

            Base64.encodeToString(buffer.array(), Base64.NO_WRAP)!!
        })

        return when (result) {
            is K7 -> B9(result.a as String, O8.b)
            is l0_2 -> B9(null, K8.b)
        }
    }
}
