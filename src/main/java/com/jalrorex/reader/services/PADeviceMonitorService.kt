/*
 * Sends a device-status heartbeat to the PA proxy, at most once per successful post. heartBeatSent
 * starts true, so nothing is posted until it is cleared, either by the init coroutine on a PAX A80
 * card read with magnetic flag "1" or by setHeartBeatSent(false). sendHeartBeatIfLive, run after
 * that read or from onHardwareSearchCompleted, posts only in live mode with a logged-in user. The
 * post result becomes the new flag, so a failed attempt stays pending for the next trigger.
 */
package com.jalrorex.reader.services

import org.koin.core.annotation.KoinInternalApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.PAProxyApi
import com.jalrorex.api.Validator
import com.jalrorex.api.Vault
import com.jalrorex.api.connection.interfaces.IConnectionService
import com.jalrorex.appaction.interfaces.AppActionService
import com.jalrorex.appaction.model.AppActionRequest
import com.jalrorex.core.log.NABLog
import com.jalrorex.devicemonitor.interfaces.IDeviceMonitorService
import com.jalrorex.devicemonitor.model.DeviceStatus
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.ext.toAlphaNumeric
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.model.ReaderState
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * paDeviceMonitorService service, used to send the device status as a heartbeat to the PA.
 */
@OptIn(KoinInternalApi::class)
class PADeviceMonitorService(
    private val generalApi: GeneralApi,
    private val loginApi: LoginApi,
    private val paProxyApi: PAProxyApi,
    private val readerFactory: UniversalReaderFactory,
    private val appActionService: AppActionService,
    private val connectionService: IConnectionService,
    private val coroutineScope: CoroutineScope,
    private val dispatchers: CoroutineDispatchers,
) : IDeviceMonitorService {

    /**
     * True means nothing is pending; false means the next trigger should try to post.
     */
    private var heartBeatSent = true

    companion object {
        private val logTag = PADeviceMonitorService::class.java.simpleName
    }

    init {
        if (readerFactory.isPaxA80Reader()) {
            // Wait for the first card read with the magnetic flag set, then send the heartbeat
            coroutineScope.launch {
                // first() suspends until the first matching state and then stops collecting, so
                // this coroutine clears the flag at most once per instance.
                readerFactory.readerState.catch { throwable ->
                    NABLog.e(throwable)
                }.filter { state ->
                    state is ReaderState.Reading && state.cardDataRequest.magneticFlag == "1"
                }.onEach {
                    NABLog.d(logTag, "readerStateUpdate $it")
                }.flowOn(dispatchers.io)
                    .first()
                heartBeatSent = false
                sendHeartBeatIfLive()
            }
        }
    }

    private fun sendHeartBeatIfLive() {
        // If any condition fails, the flag stays unchanged, so the heartbeat is still pending for
        // a later trigger.
        if (!heartBeatSent && generalApi.isLiveMode && loginApi.isUserLoggedIn) {
            heartBeatSent = retrieveDeviceStatusAndSend()
        }
    }

    private fun postDeviceStatus(deviceStatus: DeviceStatus): Boolean {
        try {
            val message = deviceStatus.toJson()

            // DeviceUtil is looked up from the Koin root scope on every call rather than injected
            // through the constructor.
            val deviceUtil: DeviceUtil = KoinJavaComponent.getKoin().scopeRegistry.rootScope.get()

            if (loginApi.isUserLoggedInWithFlag() &&
                paProxyApi.isPAProxyTokenAvailable()
            ) {
                // The URL template's {device_id} becomes the alphanumeric device ID and {mea_id}
                // becomes the merchant's nabPk. With no merchant, the safe call yields null and
                // toString() inserts the text "null"; a null from toAlphaNumeric makes !! throw,
                // which ends in the catch below.
                val url = Vault.getPAApiForProxyUri() +
                    Vault.getHeartBeatUrlV4().replace("{device_id}", toAlphaNumeric(deviceUtil.deviceID)!!)
                        .replace("{mea_id}", loginApi.loggedInMerchant?.nabPk.toString())

                val response = connectionService.send(
                    url,
                    Verb.Post,
                    message,
                    loginApi.isTestDriveUser,
                )
                // Any valid response counts as sent; only a body with a "version" key is handed to
                // the app action service.
                if (Validator.isValidResponse(response)) {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("version")) {
                        appActionService.handleRequest(AppActionRequest.HeartbeatRequest(jsonObject))
                    }
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            // Failures in URL building, sending or JSON parsing are logged and reported as not
            // sent.
            NABLog.e(logTag, e)
            return false
        }
    }

    override fun getDeviceStatus(): DeviceStatus? {
        return try {
            DeviceStatus()
        } catch (e: Exception) {
            NABLog.e(logTag, e)
            // A null status makes retrieveDeviceStatusAndSend return false without posting.
            null
        }
    }

    override fun onHardwareSearchCompleted() {
        // Retries a pending heartbeat; it does nothing if the flag is already true.
        sendHeartBeatIfLive()
    }

    override fun retrieveDeviceStatusAndSend(): Boolean {
        val deviceStatus = getDeviceStatus()
        return deviceStatus?.let {
            postDeviceStatus(it)
        } ?: false
    }

    override fun setHeartBeatSent(sent: Boolean) {
        NABLog.d(logTag, "setHeartBeatSent $sent")
        // Passing false arms the next trigger to post; passing true suppresses posting.
        heartBeatSent = sent
    }
}
