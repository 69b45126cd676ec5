package com.jalrorex.api.security.util

import android.os.Build
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.security.encryption.KeyStoreEncryptionService
import com.jalrorex.api.security.encryption.LocalEncryptionService
import com.jalrorex.api.security.interfaces.EncryptionService
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.TestUtility

class EncryptionUtil(private val testUtility: TestUtility) {

    private val TAG = EncryptionUtil::class.java.simpleName

    /**
     * API level 18, the first release with the Android Keystore.
     */
    private val keystoreSupportedOS: Int = Build.VERSION_CODES.JELLY_BEAN_MR2

    /**
     * Helper function to determine if EncryptionService needs resetting.
     * It will reset encryption service only if current instance of encryption service does not match the isLiveMode value
     */
    fun isEncryptionServiceResetRequired(isLiveMode: Boolean, encryptionService: EncryptionService): Boolean{
        // True for live mode holding a local service, or test mode holding a KeyStore service; any
        // other EncryptionService implementation never triggers a reset.
        return (isLiveMode && (encryptionService is LocalEncryptionService)
                || (!isLiveMode && (encryptionService is KeyStoreEncryptionService)))
    }

    /**
     * The KeyStore is used only on a supported OS version and when not running under Robolectric.
     */
    fun isKeyStoreSupported(): Boolean {
        // Robolectric is excluded so JVM tests use the local service instead of the device
        // KeyStore.
        return isKeyStoreSupportedOS() && !testUtility.isRunningInRobolectric()
    }

    /**
     * Android Keystore is only available from Jelly Bean MR2 and upwards.
     */
    @VisibleForTesting
    fun isKeyStoreSupportedOS(): Boolean {
        return Build.VERSION.SDK_INT >= keystoreSupportedOS
    }

    /**
     * Using decrypt and encrypt methods of respective encryption services(LocalEncryptionService and KeyStoreEncryptionService) to decrypt the input string using fromEncryption service and encrypt the decrypted data using toEncryption service
     */
    fun migrateEncryptedData(data: String, fromEncryption: EncryptionService, toEncryption: EncryptionService): String {
        NABLog.d(TAG, "migrateEncryptedData")
        try {
            // Both services get null iv and salt, matching how CryptoServiceImpl calls them.
            val decryptedData = fromEncryption.decrypt(data, null, null)
            // Encryption is skipped when decryption yields null.
            val encryptedData = decryptedData?.let { toEncryption.encrypt(it, null, null) }
            // A null result and any thrown exception both give an empty string, so callers cannot
            // tell a failed migration from empty data.
            return encryptedData ?: ""
        } catch (exception: Exception) {
            NABLog.e(TAG, "migrateEncryptedData error $exception")
            return ""
        }
    }
}
