package com.jalrorex.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalrorex.api.LoginApi
import com.jalrorex.core.NabApplication
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.push.PushNotification
import com.jalrorex.factory.HomeActivityFactory
import com.jalrorex.ui.login.LoginActivity
import org.koin.java.KoinJavaComponent

/**
 * Handles Pushy broadcasts whose "type" extra is one of the four payment types; other or missing
 * types are ignored.
 */
class PushyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        NABLog.d("NABPushyReceiver", "received push: " + intent?.extras)

        intent?.apply {
            getStringExtra("type")?.also { pushType ->
                when(pushType) {
                    "vt",
                    "pap",
                    "print_order",
                    "sales" -> {
                        val push = PushNotification(
                            pushId = getStringExtra("pushId"),
                            userId = getStringExtra("userId"),
                            invoice = getStringExtra("invoice"),
                            accountId = getStringExtra("accountId"),
                            amount = getStringExtra("amount"),
                            type = pushType,
                            tokenization = getStringExtra("tokenization")?.toBoolean(),
                            receiptId = getStringExtra("receiptId")?.toLongOrNull()
                        )

                        // Resolved here from Koin because a manifest-declared receiver cannot take
                        // constructor injection.
                        val loginApi: LoginApi = KoinJavaComponent.get(LoginApi::class.java)

                        // Same merchant check as the Firebase path: a "vt" push with no account id
                        // or another merchant's id is dropped, and with no current merchant the
                        // compared text is "null".
                        if (push.type == "vt") {
                            // If vt and the account id is not present, or does not match this merchant's
                            // nab id, in other words if nabAcctId is null or unequal to merchantNabPK
                            if (push.accountId == null || push.accountId != loginApi.currentMerchant?.nabPk.toString()) {
                                // return without delivering the payment.
                                return
                            }
                        }

                        // Unlike the Firebase path, this runs without checking the login state
                        // when in the foreground; the receiving screen gets the push directly.
                        if (NabApplication.inForeground) {
                            // broadcast the payment to the running app.
                            val msg = Intent("com.jalrorex.ui.PAYMENT")
                            msg.setPackage(context.packageName)
                            msg.putExtra("pushMsg", push)
                            context.sendBroadcast(msg)
                        } else {
                            // start the home or login screen when in background
                            val home: Class<*> = if (loginApi.isUserLoggedIn()) {
                                HomeActivityFactory.getHomeActivityForBusinessTheme()
                            } else {
                                LoginActivity::class.java
                            }

                            // Starting from a receiver context needs FLAG_ACTIVITY_NEW_TASK;
                            // CLEAR_TASK replaces whatever task was open.
                            val notificationIntent = Intent(context, home)
                            // clear the existing task so no stack of screens builds up
                            notificationIntent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

                            // attach the payment message so the payment shows immediately
                            notificationIntent.putExtra("pushMsg", push)
                            context.startActivity(notificationIntent)
                        }
                    }
                }
            }
        }
    }
}
