/*
 * Builds a PaddedXorCipher, passing one shared ByteLogger as both first arguments, plus false.
 */
package com.zalmeza.android.fpjs_pro_internal

internal object SingletonFactory: () -> PaddedXorCipher {
    override operator fun invoke(): PaddedXorCipher {
        val logger = ByteLogger()
        return PaddedXorCipher(logger, logger, false)
    }
}
