/*
 * Provides two PushRegistration implementations, each reporting a provider name and obtaining a
 * device push token, one from Firebase Cloud Messaging and one from Pushy. The Firebase variant
 * bridges the token task into a coroutine. The Pushy variant reuses stored credentials before
 * registering again, and starts Pushy listening when the app comes to the foreground.
 */
package com.jalrorex.push

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.jalrorex.domain.push.PushRegistration
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import me.pushy.sdk.Pushy

class PushImplmentations {
    class FirebaseRegistration : PushRegistration {
        override fun getPushProvider(): String {
            return "android"
        }

        /**
         * Suspends until Firebase returns a token; a failed token request resumes the caller with
         * the error.
         */
        override suspend fun getPushToken(): String = suspendCoroutine<String> { cont ->
            FirebaseMessaging.getInstance().token.addOnSuccessListener(TokenResultContinuation(cont))
                .addOnFailureListener { cont.resumeWithException(it) }
        }

        override fun onForground() { }

        /**
         * Adapts the coroutine continuation to a success callback, so the suspended getPushToken
         * resumes with the token.
         */
        private class TokenResultContinuation<T: Any>(private val continuation: Continuation<T>) : ((T) -> Unit) {
            override fun invoke(callbackResult: T) {
                continuation.resume(callbackResult)
            }
        }
    }

    class PushyRegistration(private val context: Context) : PushRegistration {
        override fun getPushProvider(): String {
            return "pushy"
        }

        override suspend fun getPushToken(): String {
            val isRegistered = Pushy.isRegistered(context)

            if (isRegistered) {
                // Missing credentials and an empty token both fall through to a fresh registration
                // below.
                val token = Pushy.getDeviceCredentials(context)?.token ?: ""
                if (token.isNotEmpty()) {
                    return token
                }
            }

            return Pushy.register(context)
        }

        override fun onForground() {
            Pushy.listen(context)
        }
    }
}
