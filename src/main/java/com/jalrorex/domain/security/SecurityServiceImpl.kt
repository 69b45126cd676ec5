/*
 * Implements SecurityService by passing the expected checksum and file to the injected MD5
 * checker.
 */
package com.jalrorex.domain.security

import java.io.File

class SecurityServiceImpl(md5: MD5) : SecurityService {
    private val md5Checker: MD5 = md5

    override fun verifyChecksum(checksum: String, file: File): Boolean {
        return md5Checker.checkMD5(checksum, file)
    }
}
