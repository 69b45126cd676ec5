/*
 * Turns heartbeat requests into app-update broadcasts. handleRequest builds an AppUpdateAction
 * from the heartbeat and compares its version name and code with the running app's through
 * VersionUtil. Only when an update is required does it send an intent, with the action as an
 * extra, that AppUpdateReceiver can pass on to its listener. Any other request type is logged as
 * an error.
 */
package com.jalrorex.appaction.services

import android.content.Context
import android.content.Intent

import com.jalrorex.appaction.interfaces.AppActionService
import com.jalrorex.appaction.model.AppAction
import com.jalrorex.appaction.model.AppActionRequest
import com.jalrorex.appaction.receivers.AppUpdateReceiver
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.VersionUtil

class AppActionServiceBroadcast(private val context: Context) : AppActionService {

    private val serviceName = AppActionService::class.java.simpleName

    override fun handleRequest(request: AppActionRequest) {
        (request as? AppActionRequest.HeartbeatRequest)?.let {
            val appUpdateAction = AppAction.AppUpdateAction.fromHeartbeatRequest(it)
            // The trim strips leading and trailing characters whose code is at or below space,
            // such as whitespace and control characters, before the version names are compared.
            if (VersionUtil.isAppUpdateRequired(
                    appUpdateAction.versionName.trim { c -> c <= ' ' },
                    VersionUtil.getAppVersion(),
                    appUpdateAction.versionCode,
                    VersionUtil.getAppVersionCode()
                )
            ) {

                val intent = Intent(AppUpdateReceiver.APP_UPDATE_ACTION).apply {
                    putExtra(AppUpdateReceiver.EXTRA_APP_UPDATE_ACTION_DATA, appUpdateAction)
                }

                context.sendBroadcast(intent)
            }
        } ?: NABLog.e(serviceName, "handleRequest invalid request type $request")
    }
}
