/*
 * Keeps the push token and a sent flag in shared preferences. loadToken asks the push registration
 * for a token and saves it. The getter returns the stored token only while a registration exists,
 * so without one it reads null even if a token was saved.
 */
package com.jalrorex.api

import android.content.SharedPreferences
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.push.PushRegistration

class CloudMessagingToken(
	private val sharedPreferences: SharedPreferences,
	private val registration: PushRegistration?,
) {
	var cloudMessagingToken: String?
		get() {
			val pushToken = sharedPreferences.getString(PREFERENCE_KEY_CLOUD_MESSAGING_TOKEN, null)
			return if (pushToken == null || registration == null) {
				null
			} else {
				pushToken
			}
		}
		set(value) {
			// The token itself is not logged
			NABLog.d(TAG, "setCloudMessagingToken " + (value != null))
			val editor = sharedPreferences.edit()
			editor.putString(PREFERENCE_KEY_CLOUD_MESSAGING_TOKEN, value)
			editor.apply()
		}
	/**
	 * Stored under its own key, this reads false until it is first set.
	 */
	var cloudMessagingTokenSent: Boolean
		get() = sharedPreferences.getBoolean(PREFERENCE_KEY_CLOUD_MESSAGING_TOKEN_SENT, false)
		set(value) {
			NABLog.d(TAG, "setCloudMessagingTokenSent " + value)
			val editor = sharedPreferences.edit()
			editor.putBoolean(PREFERENCE_KEY_CLOUD_MESSAGING_TOKEN_SENT, value)
			editor.apply()
		}
	val pushProvider: String
		get() {
			// This is empty when there is no registration.
			return registration?.pushProvider ?: ""
		}

	suspend fun loadToken() {
		// With no registration, null is written in place of any saved token.
		cloudMessagingToken = registration?.getPushToken()
	}

	companion object {
		private val TAG = CloudMessagingToken::class.simpleName
		private const val PREFERENCE_KEY_CLOUD_MESSAGING_TOKEN = "cloudMessageToken"
		private const val PREFERENCE_KEY_CLOUD_MESSAGING_TOKEN_SENT = "cloudMessageTokenSend"
	}
}
