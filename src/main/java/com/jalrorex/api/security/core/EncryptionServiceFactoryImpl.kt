/*
 * Picks the encryption backend for a mode. A KeyStoreEncryptionService bound to the context is
 * used only in live mode where EncryptionUtil reports KeyStore support; every other case gets a
 * LocalEncryptionService.
 */
package com.jalrorex.api.security.core

import android.content.Context
import com.jalrorex.api.security.encryption.KeyStoreEncryptionService
import com.jalrorex.api.security.encryption.LocalEncryptionService
import com.jalrorex.api.security.interfaces.EncryptionService
import com.jalrorex.api.security.util.EncryptionUtil

class EncryptionServiceFactoryImpl(
    private val context: Context,
    private val encryptionUtil: EncryptionUtil
) : EncryptionServiceFactory {

    /**
     * Builds a new instance on every call rather than reusing one.
     */
    override fun getEncryptionService(isLiveMode: Boolean): EncryptionService {
        if (encryptionUtil.isKeyStoreSupported() && isLiveMode) {
            return KeyStoreEncryptionService(context)
        } else {
            return LocalEncryptionService()
        }
    }
}
