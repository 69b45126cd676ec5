package com.jalrorex.api.security.encryption

import android.content.SharedPreferences
import android.util.Base64
import com.jalrorex.api.security.interfaces.EncryptionService
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.koin.java.KoinJavaComponent

/**
 * AES-256/GCM with a random key created on first use and kept in the app's private preferences.
 * Used where the Android KeyStore is not available (test drive, Robolectric), and the source of
 * the migration to [KeyStoreEncryptionService].
 */
class LocalEncryptionService @JvmOverloads constructor(
    private val preferences: () -> SharedPreferences = { KoinJavaComponent.get(SharedPreferences::class.java) }
) : EncryptionService {

    // iv and salt are unused. AesGcm carries its own nonce in the result.
    override fun encrypt(data: String?, iv: ByteArray?, salt: ByteArray?): String? = AesGcm.encrypt(key(), data)

    override fun decrypt(data: String?, iv: ByteArray?, salt: ByteArray?): String? = AesGcm.decrypt(key(), data)

    // Locked on the class so concurrent first uses don't each create and store a different key.
    private fun key(): SecretKey = synchronized(LocalEncryptionService::class.java) {
        val prefs = preferences()
        val stored = prefs.getString(KEY_PREFERENCE, null)
        if (stored != null) {
            // The raw key bytes, exactly as saved below.
            return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        }
        val key = KeyGenerator.getInstance("AES").apply { init(KEY_BITS) }.generateKey()
        // apply() updates the in-memory preferences at once, so later calls in this process read
        // this key back.
        prefs.edit().putString(KEY_PREFERENCE, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).apply()
        key
    }

    private companion object {
        /**
         * Renaming this preference loses the key and every value sealed with it.
         */
        const val KEY_PREFERENCE = "local_encryption_key"
        const val KEY_BITS = 256
    }
}
