/*
 * Encrypts and decrypts text through AesGcm with one AES key held in the Android KeyStore under a
 * fixed alias. Every call fetches that key, and the first call creates it, so all instances share
 * the same key. The iv and salt arguments are ignored.
 */
package com.jalrorex.api.security.encryption

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.jalrorex.api.security.interfaces.EncryptionService
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * AES-256/GCM with a key that never leaves the Android KeyStore. The key is created on first use,
 * so building this service touches nothing; [EncryptionServiceFactoryImpl][com.jalrorex.api.security.core.EncryptionServiceFactoryImpl]
 * hands it out only where the KeyStore is supported.
 */
class KeyStoreEncryptionService(@Suppress("unused") private val context: Context) : EncryptionService {

    override fun encrypt(data: String?, iv: ByteArray?, salt: ByteArray?): String? = AesGcm.encrypt(key(), data)

    override fun decrypt(data: String?, iv: ByteArray?, salt: ByteArray?): String? = AesGcm.decrypt(key(), data)

    /**
     * Locking on the class keeps two first calls, even from different instances, from both finding
     * no key and each generating one under the same alias.
     */
    private fun key(): SecretKey = synchronized(KeyStoreEncryptionService::class.java) {
        // The AndroidKeyStore must be loaded before it can be read, and it takes no stream or
        // password.
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey) ?: KeyGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
            .apply {
                // The key is limited to encryption and decryption with GCM, no padding and 256
                // bits, so a cipher with another mode or padding cannot use it.
                init(
                    KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(KEY_BITS)
                        .build()
                )
            }
            .generateKey()
    }

    private companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val KEY_ALIAS = "data_encryption_key"
        const val KEY_BITS = 256
    }
}
