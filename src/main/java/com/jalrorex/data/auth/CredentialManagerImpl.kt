/*
 * Keeps login credentials and an employee passcode in SharedPreferences, using CryptoService
 * aesEncrypt and aesDecrypt with a null second argument. Username and password can be saved
 * encrypted or raw, so readers must pass an extractEncrypted value that matches how they were
 * written. The passcode is always encrypted on write and decrypted on read. Every write uses
 * commit, which blocks until the change is persisted.
 */
package com.jalrorex.data.auth

import android.content.SharedPreferences
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.domain.ext.isNotNullAndNotEmpty

class CredentialManagerImpl(
    private val sharedPrefs: SharedPreferences,
    private val cryptoService: CryptoService
) : PACredentialManager {

    companion object {
        private const val passcodeKey = "employeePasscode"
        private const val usernameKey = "usernamePreference"
        private const val passwordKey = "passwordPreference"
    }

    override fun getStoredPassword(extractEncrypted: Boolean): String? {
        // The default is the empty string, so the decrypt branch still runs when no password was
        // ever stored.
        val passwordFromSp = sharedPrefs.getString(passwordKey, "")
        return if (extractEncrypted) passwordFromSp?.let { cryptoService.aesDecrypt(it, null) } else passwordFromSp
    }

    override fun getStoredUserName(extractEncrypted: Boolean): String? {
        val userNameFromSp = sharedPrefs.getString(usernameKey, "")
        return if (extractEncrypted) userNameFromSp?.let { cryptoService.aesDecrypt(it, null) } else userNameFromSp
    }

    override fun isUserCredentialsAvailable(): Boolean {
        // Uses the interface default extractEncrypted = false, so it only checks that the stored
        // strings are present, without decrypting them.
        val username = getStoredUserName()
        val password = getStoredPassword()
        return isNotNullAndNotEmpty(username) && isNotNullAndNotEmpty(password)
    }

    override fun storeUserCredentials(
        user: String?,
        pass: String?,
        needEncrypted: Boolean
    ) {
        val userToSave = if (needEncrypted) cryptoService.aesEncrypt(user, null) else user
        val passwordToSave = if (needEncrypted) cryptoService.aesEncrypt(pass, null) else pass

        val editor = sharedPrefs.edit()
        editor.putString(usernameKey, userToSave)
        editor.putString(passwordKey, passwordToSave)
        editor.commit()
    }

    /**
     * Leaves the passcode in place; only clearPasscode removes it.
     */
    override fun clearUserCredentials() {
        val editor = sharedPrefs.edit()
        editor.remove(usernameKey)
        editor.remove(passwordKey)
        editor.commit()
    }


    override fun storePasscode(passcode: String) {
        val ed = sharedPrefs.edit()
        val encrypt: String? = cryptoService.aesEncrypt(passcode, null)
        ed.putString(passcodeKey, encrypt)
        ed.commit()
    }

    /**
     * Unlike the username and password, the default here is null, so a missing passcode returns
     * null and aesDecrypt is never called.
     */
    override fun retrievePasscode(): String? =
        sharedPrefs.getString(passcodeKey, null)?.let {
            cryptoService.aesDecrypt(
                it,
                null
            )
        }

    /**
     * Tests only that a stored value exists, without decrypting it.
     */
    override fun passcodeAvailable(): Boolean =
        sharedPrefs.getString(passcodeKey, null) != null

    override fun clearPasscode() {
        val ed = sharedPrefs.edit()
        ed.remove(passcodeKey)
        ed.commit()
    }


}
