/*
 * Receives Firebase Cloud Messaging pushes and turns them into either an in-app payment broadcast
 * or a merchant-settings sync. onMessageReceived builds a PushNotification from a data payload,
 * switches the type to sync when a notification payload is present, and hands both to
 * handleNotification. handleNotification acts only while the app is running and a user is logged
 * in. Payments reach the app as a package-restricted broadcast carrying the PushNotification under
 * "pushMsg". onNewToken stores each new token in the injected CloudMessagingToken and clears its
 * sent flag.
 */
package com.jalrorex.push

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalrorex.api.CloudMessagingToken
import com.jalrorex.api.LoginApi
import com.jalrorex.core.NabApplication
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.push.PushNotification
import com.jalrorex.domain.push.cloudmessaging.enums.PushNotificationType
import com.jalrorex.presentation.datasync.MerchantSettingsSyncManager
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent

class PAFirebaseMessagingService: FirebaseMessagingService(), KoinComponent {
    companion object {
        private val LOG_TAG = PAFirebaseMessagingService::class.java.name

        /**
         * Callable without a service instance because the Context comes from Koin, so Koin must be
         * able to supply a Context before this runs.
         */
        fun sendPaymentRequest(pushMsg: PushNotification) {
            NABLog.d(LOG_TAG, "sendPaymentRequest")

            // broadcast the payment request
            val context: Context = KoinJavaComponent.get(Context::class.java)

            val paymentIntent = Intent("com.jalrorex.ui.PAYMENT")
            // Restricting the intent to this app's package keeps the payment broadcast from
            // reaching receivers in other apps.
            paymentIntent.setPackage(context.packageName)
            paymentIntent.putExtra("pushMsg", pushMsg)

            context.sendBroadcast(paymentIntent)
        }
    }

    private val loginApi: LoginApi by inject()
    private val cloudMessagingToken: CloudMessagingToken by inject()
    private val merchantSettingsSyncManager: MerchantSettingsSyncManager by inject()

    /**
     * Returns without acting unless the push is non-null, the app is running and a user is logged
     * in. Any exception is caught and logged here, so a malformed push is not thrown back to the
     * messaging service.
     */
    private fun handleNotification(pushNotification: PushNotification?, pushNotificationType: PushNotificationType) {
        try {
            if (pushNotification == null) {
                return
            }

            if (
                NabApplication.mIsAppRunning
                && loginApi.isUserLoggedIn()
            ) {
                if (pushNotificationType == PushNotificationType.PAYMENT_NOTIFICATION) {
                    val nabAcctId = pushNotification.accountId
                    // With no current merchant or no nabPk, this becomes the string "null" rather
                    // than Kotlin null.
                    val merchantNabPK = loginApi.currentMerchant?.nabPk.toString()
                    val type = pushNotification.type

                    // Example: a vt push with accountId "123" is forwarded only when the
                    // merchant's nabPk prints as "123". Pushes of any other type skip this check.
                    if (type == "vt") {
                        // If vt and the account id is not present, or does not match this merchant's
                        // nab id, in other words if nabAcctId is null or unequal to merchantNabPK
                        if (nabAcctId == null || nabAcctId != merchantNabPK) {
                            // return without sending the payment request.
                            return
                        }
                    }

                    // A push without an amount is ignored.
                    if (pushNotification.amount != null) {
                        sendPaymentRequest(pushNotification)
                    }
                } else if (pushNotificationType == PushNotificationType.SYNC_NOTIFICATION) {
                    // Skipping while a sync is already running keeps repeated sync pushes from
                    // starting overlapping syncs.
                    if (!merchantSettingsSyncManager.isSyncInProgress) {
                        NABLog.d(LOG_TAG, "performSync")
                        merchantSettingsSyncManager.syncMerchantSettingsAsync()
                    }
                }
            }
        }
        catch (exception: Exception) {
            // Catches null pointers and any other unexpected exceptions.
            NABLog.e(LOG_TAG, exception)
        }
    }

    override fun onCreate() {
        super.onCreate()

        NABLog.d(LOG_TAG, "onCreate")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        NABLog.d(LOG_TAG, "onMessageReceived")

        NABLog.d(LOG_TAG, "From: " + message.from)

        // Without a data payload this stays null, so handleNotification returns at once, even when
        // the type is set to sync below.
        var pushNotification: PushNotification? = null
        var pushNotificationType: PushNotificationType = PushNotificationType.UNKNOWN

        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            val data : Map<String, String> = message.data
            NABLog.d(LOG_TAG, "Message data payload: $data")

            // Every non-empty data payload is treated as a payment. tokenization is true only for
            // "true" in any case, and a receiptId that does not parse as a Long becomes null.
            pushNotificationType = PushNotificationType.PAYMENT_NOTIFICATION
            pushNotification = PushNotification(
                pushId = data["pushId"],
                userId = data["userId"],
                accountId = data["accountId"],
                invoice = data["invoice"],
                amount = data["amount"],
                type = data["type"],
                tokenization = data["tokenization"]?.toBoolean(),
                receiptId = data["receiptId"]?.toLongOrNull())
        }

        // Check if message contains a notification payload.
        val notification = message.notification
        if (notification != null) {
            NABLog.d(LOG_TAG, "Message Notification body:" + notification.body + " title " + notification.title)

            // This check runs after the data payload, so a message carrying both payloads ends up
            // typed as a sync, not a payment.
            pushNotificationType = PushNotificationType.SYNC_NOTIFICATION

            try {
                val messageJSON = JSONObject()
                messageJSON.put("title", notification.title)
                messageJSON.put("body", notification.body)

                // There is no payment information here; the notification only triggers a sync.
            }
            catch (exception: JSONException) {
                NABLog.e(LOG_TAG, exception)
            }
        }

        handleNotification(pushNotification, pushNotificationType)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        NABLog.d(LOG_TAG, "onTokenRefresh")
        NABLog.d(LOG_TAG, "Cloud Messaging Token received")
        // Clearing the sent flag marks the new token as not yet delivered.
        cloudMessagingToken.cloudMessagingToken = token
        cloudMessagingToken.cloudMessagingTokenSent = false
    }
}
