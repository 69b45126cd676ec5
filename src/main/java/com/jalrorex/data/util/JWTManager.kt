/*
 * Keeps the login JWT, its expiry and a user id in SharedPreferences. storeLoginJWT writes the
 * token together with the exp claim it decodes, the getters read these values back, and
 * clearLoginJWT resets all three.
 */
package com.jalrorex.data.util

import android.content.SharedPreferences
import com.jalrorex.data.jwt.decodeJWTPayload
import java.time.Instant

class JWTManager(private val sharedPrefs: SharedPreferences) {
    companion object {
        private const val PREF_TOKEN = "jwtTokenPreference"
        private const val PREF_TOKEN_EXPIRATION = "jwtTokenExpirationPreference"
        private const val PREF_USER_ID = "jwtUserId"
    }

    val loginJWT: String?
        get() = sharedPrefs.getString(PREF_TOKEN, null)

    val loginJWTAvailable: Boolean
        get() = !loginJWT.isNullOrBlank()

    /**
     * @return true if the JWT is absent OR expired, otherwise returns false
     */
    val loginJWTExpired: Boolean
        get() {
            // The stored exp is in epoch seconds, and a missing value reads as 0, so an absent
            // token always counts as expired.
            val expTime = sharedPrefs.getLong(PREF_TOKEN_EXPIRATION, 0)
            return Instant.now().epochSecond >= expTime
        }

    val loginJWTUserId: Int
        get() = sharedPrefs.getInt(PREF_USER_ID, 0)

    fun storeLoginJWT(token: String) {
        val payload = decodeJWTPayload(token)
        // If the payload cannot be decoded or has no exp, 0 is stored and the token counts as
        // expired at once.
        val expTime = payload?.exp ?: 0L
        with(sharedPrefs.edit()) {
            putString(PREF_TOKEN, token)
            putLong(PREF_TOKEN_EXPIRATION, expTime)
            commit()
        }
    }

    fun storeLoginJWTUserId(userID: Int) {
        with(sharedPrefs.edit()) {
            putInt(PREF_USER_ID, userID)
            apply()
        }
    }

    fun clearLoginJWT() {
        with(sharedPrefs.edit()) {
            putString(PREF_TOKEN, "")
            putLong(PREF_TOKEN_EXPIRATION, 0)
            putInt(PREF_USER_ID, 0)
            commit()
        }
    }
}
