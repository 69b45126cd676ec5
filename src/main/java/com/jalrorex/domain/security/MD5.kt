package com.jalrorex.domain.security

import java.io.File
import java.security.MessageDigest

/**
 * Checks a file against an MD5 checksum given as hex text.
 */
class MD5 {
    /**
     * True when the file's MD5 digest equals [checksum], ignoring case; a file that cannot be read
     * does not match.
     */
    fun checkMD5(checksum: String, file: File): Boolean {
        val digest = try {
            val md = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                // Reads in 8 KB chunks, so a large file is hashed without being loaded whole.
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    md.update(buffer, 0, read)
                }
            }
            md.digest()
        } catch (e: Exception) {
            return false
        }
        // %02x keeps leading zeros, so byte 0x0a gives "0a" and the hex is always 32 characters.
        val hex = digest.joinToString("") { "%02x".format(it) }
        return hex.equals(checksum.trim(), ignoreCase = true)
    }
}
