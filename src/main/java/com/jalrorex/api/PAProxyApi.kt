package com.jalrorex.api

import android.content.SharedPreferences
import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.connection.interfaces.IConnectionService
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.api.util.SessionValidator
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.auth.PACredentialManager
import com.jalrorex.data.jwt.decodeJWTPayload
import com.jalrorex.data.util.JWTManager
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.login.LoginResult
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PAProxyApi(private val loginApi: LoginApi,
                 private val cryptoService: CryptoService,
                 val scope: CoroutineScope,
                 private val helperFactory: () -> IConnectionService,
                 private val sessionValidator: SessionValidator) : KoinComponent {
    companion object {
        @VisibleForTesting
        const val MIN_TOKEN_REFRESH_TIME_SECONDS = 3300L // 55 minutes
        private const val TEN_MINUTES_IN_SECONDS = 600L
        private const val PREFS_KEY_PROXY_JWT = "proxyJwtPref"
        private const val PREFS_KEY_PROXY_JWT_EXPIRATION = "proxyJwtExpirationPref"

        val TAG = PAProxyApi::class.java.simpleName
    }

    private var proxyTokenRefreshJob: Job? = null
    private val sharedPrefs: SharedPreferences by inject()
    private val jwtHelper: JWTManager by inject()
    private val credentialManager: PACredentialManager by inject()
    private val paProxyTokenExpire: Long
        get() = sharedPrefs.getLong(PREFS_KEY_PROXY_JWT_EXPIRATION, 0)

    private fun validateSession(session: String?) = sessionValidator.validateSession(session)

    /**
     * @return This returns the current jwt token that authenticates a user with the PAApi
     */
    val paProxyToken: String?
        get() = sharedPrefs.getString(PREFS_KEY_PROXY_JWT, null)

    /**
     * @return This clears/overwrites the current jwt in storage
     */
    fun clearPAProxyInfo() {
        setPaProxyToken("")
    }

    /**
     * @param username
     * @param password
     * @return create a session for a user on the PAApi Proxy
     * This will return null if proxy information can not be created with the supllied data
     */
    fun createPAProxySession(username: String?, password: String?): String? {
        val requestData = getPAProxySessionRequestData(username, password)
        return createPAProxySession(requestData)
    }

    /**
     * @param username
     * @param password
     * @return creates a session for a user on the PAApi Proxy
     * This will return null if proxy information can not be created with the supplied data
     */
    fun createPAProxySessionAndInit(username: String?, password: String?): String? {
        val token = createPAProxySession(username, password)
        setPaProxyToken(token)
        return token
    }

    /**
     * @param username
     * @param password
     * @return Creates the data JSONObject that will be used to create a PAApi Proxy session
     */
    fun getPAProxySessionRequestData(username: String?, password: String?): JSONObject {
        NABLog.d(TAG, "getPAProxySessionRequestData")
        val requestData = JSONObject()
        try {
            if (isNotNullAndNotEmpty(username)) {
                requestData.put("username", username)

                val encryptedPassword = when (password.isNullOrEmpty()) {
                    true -> {
                        when (jwtHelper.loginJWTAvailable) {
                            true -> {
                                jwtHelper.loginJWT.also { requestData.put("qr", true) }
                            }
                            false -> null
                        }
                    }
                    false -> {
                        val byteArray = password?.toByteArray()
                        Base64.encodeToString(byteArray, Base64.DEFAULT)
                    }
                }
                if (encryptedPassword?.isNotEmpty() == true)
                    requestData.put("password", encryptedPassword)
            }

            requestData.put("bypassToken", true)

        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to get proxy session data", e)
        }

        return requestData
    }

    override fun getKoin(): Koin {
        return super.getKoin()
    }

    /**
     * @return true value of the existence of a jwt access token
     */
    fun isPAProxyTokenAvailable(): Boolean {
        return isNotNullAndNotEmpty(paProxyToken)
    }

    val isProxyTokenExpired: Boolean
        get() {
            val isProxyTokenAvailable = isPAProxyTokenAvailable()
            val expirationValue = paProxyTokenExpire

            return when (isProxyTokenAvailable && expirationValue != 0L) {
                true -> Instant.now().epochSecond > expirationValue
                else -> false
            }
        }

    /**
     * Disposes of the JWT with the PAApi and clears it from storage on success
     */
    fun logoutPAProxy() {
        NABLog.d(TAG, "logoutPAProxy")
        try {
            val paProxyUri = Vault.getPAApiForProxyUri() + Vault.getProxyLogoutSessionUrl()
            val logoutResponse: String? = helperFactory().send(paProxyUri, Verb.Get, "", false)
            if (Validator.isJson(logoutResponse)) {
                clearPAProxyInfo()

            }
        } catch (e: Exception) {
            NABLog.d(TAG, "logoutPAProxy error $e")
        }
    }

    /**
     * @param requestData
     * @return updates the current jwt in storage to maintain an active connection with the PAApi
     */
    fun refreshPAProxySession(requestData: JSONObject?): String? {
        NABLog.d(TAG, "refreshPAProxySession")

        if (requestData == null) {
            if (!jwtHelper.loginJWTAvailable || jwtHelper.loginJWTExpired) {
                val result = loginApi.requestJWTToken(null, null)

                if (result != LoginResult.LOGIN_SUCCESSFUL) {
                    validateSession(null)
                    return null
                }
            }

            when {
                isPAProxyTokenAvailable() && !isProxyTokenExpired -> {
                    val newRequest = getPAProxySessionRequestData("", "")
                    val token = refreshPAProxySession(newRequest)
                    setPaProxyToken(token)
                }
                credentialManager.isUserCredentialsAvailable() -> {
                    val decryptedCredentials = Try { Pair(cryptoService.aesDecrypt(credentialManager.getStoredUserName(), null), cryptoService.aesDecrypt(credentialManager.getStoredPassword(), null)) }

                    val newRequest = decryptedCredentials.map { getPAProxySessionRequestData(it.first, it.second) }.getOrDefault(getPAProxySessionRequestData(null, null))

                    val token = createPAProxySession(newRequest)
                    setPaProxyToken(token)
                }
                credentialManager.passcodeAvailable() -> {
                    if (jwtHelper.loginJWTAvailable && !jwtHelper.loginJWTExpired) {
                        val username = Try { cryptoService.aesDecrypt(credentialManager.getStoredUserName(), null) }

                        val newRequest = username.map { getPAProxySessionRequestData(it, null) }.getOrDefault(getPAProxySessionRequestData(null, null))

                        val token = createPAProxySession(newRequest)
                        setPaProxyToken(token)
                    }
                }
            }
        } else {
            try {
                val paProxyUri = Vault.getPAApiForProxyUri() + Vault.getProxyRefreshSessionUrl()

                val refreshResponse: String? = helperFactory().send(paProxyUri, Verb.Post, requestData.toString(), false)
                if (Validator.isJson(refreshResponse)) {

                    val refreshJsonObject = JSONObject(refreshResponse)

                    if (!refreshJsonObject.isNull("message")) {
                        clearPAProxyInfo()

                    } else if (!refreshJsonObject.isNull("token")) {
                        val newToken = refreshJsonObject.getString("token")
                        setPaProxyToken(newToken)
                    }
                }
            } catch (e: Exception) {
                NABLog.e(TAG, "refreshPAProxySession error", e)
            }
        }

        validateSession(paProxyToken)

        return paProxyToken
    }

    @VisibleForTesting
    fun setPaProxyToken(token: String?) {
        val jwtPayload = decodeJWTPayload(token)
        val jwtExpiration = jwtPayload?.exp ?: 0L

        startProxyTokenRefreshTask(jwtExpiration)

        if (!sharedPrefs.edit()
                .putString(PREFS_KEY_PROXY_JWT, token)
                .putLong(PREFS_KEY_PROXY_JWT_EXPIRATION, jwtExpiration)
                .commit()) {
            NABLog.e(TAG, "Proxy JWT failed to write")
        }
    }

    @VisibleForTesting
    fun startProxyTokenRefreshTask(jwtExpiration: Long) {
        proxyTokenRefreshJob?.cancel()
        proxyTokenRefreshJob = null

        if (jwtExpiration > 0) {
            val handler = CoroutineExceptionHandler { _, throwable ->
                NABLog.e(TAG, "Proxy Token Refresh Error", throwable)
            }
            proxyTokenRefreshJob = scope.launch(handler) {
                val ninetyMinFromNowSeconds = jwtExpiration - TEN_MINUTES_IN_SECONDS - Instant.now().epochSecond
                val ninetyMinutesFromNowAbsolute = abs(ninetyMinFromNowSeconds)
                val minutesAbsoluteSeconds = max(ninetyMinutesFromNowAbsolute, MIN_TOKEN_REFRESH_TIME_SECONDS)

                val millis = TimeUnit.SECONDS.toMillis(minutesAbsoluteSeconds)
                delay(millis)
                refreshPAProxySession(null)
            }
        }
    }

    /**
     * @param requestData
     * @return The token data returned from the server
     */
    fun createPAProxySession(requestData: JSONObject?): String? {
        NABLog.d(TAG, "createPAProxySession")

        requestData ?: return null

        var token: String? = null
        try {
            val helper = helperFactory()
            val request = Request(Vault.getPAApiForProxyUri() + Vault.getProxyCreateSessionUrl(), requestData.toString(), Verb.Post, false)
            var response = helper.sendRequest(request)

            val responseText = if (response.mResponseCode == TransactionResponse.ResponseCode.UnableToConnect) {
                NABLog.d(TAG, "Retry Create Proxy Token")
                response = helper.sendRequest(request)
                response.responseText
            } else {
                response.responseText
            }

            if (Validator.isJson(responseText)) {
                val createSessionJsonObject = JSONObject(responseText)

                if (!createSessionJsonObject.isNull("message")) {
                    clearPAProxyInfo()

                } else if (!createSessionJsonObject.isNull("token")) {
                    token = createSessionJsonObject.getString("token")
                }
            }
        } catch (e: Exception) {
            NABLog.breadcrumb("Creating or refreshing session failed: " + e.stackTrace)
            NABLog.e(TAG, "createPAProxySession error", e)
        }

        validateSession(session = token)

        return token
    }
}
