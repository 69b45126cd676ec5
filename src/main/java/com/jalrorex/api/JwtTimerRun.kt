/*
 * Refreshes the cloud messaging token for a LoginApi, loading it before pushing the update, and
 * logs any failure instead of rethrowing it.
 */
package com.jalrorex.api

import com.jalrorex.core.log.NABLog
import org.koin.core.component.get

internal suspend fun LoginApi.runJwtTimer() {
    try {
        get<CloudMessagingToken>().loadToken()

        updateCloudMessagingToken.run(UpdateCloudMessagingToken.UpdateCloudMessagingTokenParam(true))
    } catch (e: Exception) {
        NABLog.e("Cloud Messaging Token update failed: " + e.message)
    }
}
