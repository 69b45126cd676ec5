/*
 * Inspects every HTTP 403 response. If the account has been archived, it forces a logout.
 * Otherwise, unless it is a demo account, it parses the body as upgrade info and broadcasts an
 * update request when a forced upgrade applies. The same response object is always returned to the
 * caller.
 */
package com.jalrorex.data.network.interceptors

import android.content.Context
import android.content.Intent
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.HttpHelper2
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.interfaces.ILogoutController
import com.jalrorex.domain.util.VersionUtil
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.java.KoinJavaComponent

class AccessForbiddenInterceptor(private val context: Context, private val generalApi: GeneralApi) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if (response.code == HTTP_STATUS_FORBIDDEN) {
            // peekBody reads at most maxPeekBytes without consuming the body, so the caller can
            // still read the full response afterwards.
            val responseString = response.peekBody(maxPeekBytes).string().trim()
            NABLog.d(logTag, "response: $responseString")

            val errorResponseWrapper = HttpHelper2.checkDecryptedResponseError(responseString, response.code, generalApi)
            if (errorResponseWrapper.accountHasBeenArchived) {
                NABLog.breadcrumb("Force Logout due to account being archived")
                KoinJavaComponent.get<ILogoutController>(ILogoutController::class.java).logout(context, true)
                // Returns early so that no upgrade check runs after a forced logout.
                return response
            }

            val skipVersionCheck = errorResponseWrapper.isDemoAccount
            if (!skipVersionCheck) {

                // check if APP is required to upgrade
                val updateInfo = runCatching {
                    // A body that is not valid upgrade-info JSON, or that lacks a required field,
                    // throws here. The error is logged and treated as no upgrade.
                    appUpgradeInfoAdapter.fromJson(responseString)
                }.getOrElse { t ->
                    NABLog.e(logTag, "something went wrong parsing", t)
                    null
                }

                updateInfo?.let {
                    // Broadcasts only when the server marks the upgrade as forced and VersionUtil
                    // reports that an update is required for the installed version.
                    if (updateInfo.forceUpgrade &&
                        VersionUtil.isAppUpdateRequired(
                            updateInfo.version, VersionUtil.getAppVersion(),
                            updateInfo.versionCode, VersionUtil.getAppVersionCode()
                        )
                    ) {
                        NABLog.d(logTag, "upgrade is required")
                        val updateIntent = Intent("com.jalrorex.ui.UPDATE_APP").apply {
                            putExtra("newUpdateVersion", updateInfo.version)
                            putExtra("forceUpdateMessage", updateInfo.message)
                        }
                        context.sendBroadcast(updateIntent)
                    }
                }
            }
        }

        return response
    }
}
