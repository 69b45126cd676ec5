/*
 * Actions the app can be asked to carry out, passed between components as Parcelables: an app
 * update to a given version, optionally forced and with a custom message, or a firmware and config
 * update.
 */
package com.jalrorex.appaction.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class AppAction : Parcelable {

    @Parcelize
    data class AppUpdateAction(val versionName: String,
                               val versionCode: Int,
                               val isForceUpdate: Boolean,
                               val customUpdateMessage: String? = null) : AppAction() {
        companion object {
            /**
             * A heartbeat carries no message, so customUpdateMessage stays null. A heartbeat with
             * missing fields passes on "", -1 and false as they are.
             */
            fun fromHeartbeatRequest(request: AppActionRequest.HeartbeatRequest): AppUpdateAction {
                return AppUpdateAction(request.versionName, request.versionCode, request.isForceUpdate)
            }
        }
    }

    @Parcelize
    data class FirmwareUpdateAction(val firmwareVersion: String,
                                    val configVersion: String) : AppAction()

}
