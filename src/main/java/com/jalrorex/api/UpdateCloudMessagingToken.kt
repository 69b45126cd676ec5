/*
 * Registers the device's push token with the server once per token, and posts it again only when
 * an override is asked for. The use case reads the token, push provider and sent flag from the
 * shared token holder. When a user is logged in, it builds a JSON body, posts it through the HTTP
 * helper and records success back in the holder. The top-level function gets the use case through
 * Koin and runs it with override set on the IO dispatcher, without waiting for it.
 */
package com.jalrorex.api

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.inject

class UpdateCloudMessagingToken(
    private val settingsApi: SettingsApi,
    private val loginApi: LoginApi,
    private val cloudMessagingToken: CloudMessagingToken
) : SuspendUseCase<UpdateCloudMessagingToken.UpdateCloudMessagingTokenParam, Unit> {

    companion object {
        private val TAG: String? = UpdateCloudMessagingToken::class.simpleName
    }

    /**
     * When override is true the token is posted even if the sent flag is already set.
     */
    data class UpdateCloudMessagingTokenParam(val override: Boolean = false)
    override suspend fun run(param: UpdateCloudMessagingTokenParam) {
        if (settingsApi.pushNotificationsEnabled) {
            // Clearing the flag while there is no token means the next token that appears gets
            // posted on the next run.
            if (cloudMessagingToken.cloudMessagingToken == null) {
                cloudMessagingToken.cloudMessagingTokenSent = false
            }
            // This local shadows the property, so from here on the holder is reached through this.
            val cloudMessagingToken = cloudMessagingToken.cloudMessagingToken
            if (cloudMessagingToken != null) {
                // Send only once unless an override is requested
                if (!this.cloudMessagingToken.cloudMessagingTokenSent || param.override) {
                    NABLog.d(TAG, "sendCloudMessagingToken $cloudMessagingToken")
                    try {
                        if (loginApi.isUserLoggedIn()) {
                            val builder = HttpHelper2(loginApi)
                            val data = JSONObject()
                            data.put("token", cloudMessagingToken)
                            data.put("type", this.cloudMessagingToken.pushProvider)
                            data.put("brand", "pa")
                            // The placeholders are replaced only in the devices path, and the
                            // proxy base is prepended afterwards. For example, a current user
                            // whose key is 7 turns {user_id} into 7.
                            val url = Vault.getPAApiForProxyUri() + Vault.getCloudMessagingDevicesUrlV4()
                                .replace(
                                    "{user_id}",
                                    loginApi.currentUser!!.nabPk.toString(),
                                    false
                                )
                                .replace(
                                    "{mea_id}",
                                    loginApi.loggedInMerchant?.nabPk.toString(),
                                    false
                                )

                            val response = builder.send(
                                url,
                                Verb.Post,
                                data.toString(),
                                loginApi.isTestDriveUser
                            )

                            // The flag is set only for a valid response, so a failed post is tried
                            // again on the next run.
                            if (Validator.isValidResponse(response)) {
                                this.cloudMessagingToken.cloudMessagingTokenSent = true
                            }
                        }
                    } catch (e: NabException) {
                        // Only these two exception types are logged and swallowed here; any other
                        // exception propagates out of run.
                        NABLog.e("sendCMT", e)
                    } catch (e: JSONException) {
                        NABLog.e("sendCMT", e)
                    }
                }
            }
        }
    }

}

/**
 * Sends the cloud messaging token again in the background, replacing any token already accepted.
 */
fun runAndUpdateCloudMessagingToken() {
    val dispatches: CoroutineDispatchers by inject(CoroutineDispatchers::class.java)
    val updateCloudMessagingToken: UpdateCloudMessagingToken by inject(UpdateCloudMessagingToken::class.java)
    // launch returns at once. The dispatcher delegate resolves when io is read here, and the use
    // case resolves inside the coroutine.
    ApplicationScope.launch(dispatches.io) {
        updateCloudMessagingToken.run(UpdateCloudMessagingToken.UpdateCloudMessagingTokenParam(override = true))
    }
}
