/*
 * Runs a login on the IO dispatcher and lets only one login run at a time across all instances,
 * using a flag kept in the companion object. A caller that finds the flag set checks every 16 ms
 * and returns ALREADY_LOGGED_IN once the user is logged in; otherwise it keeps waiting to claim
 * the flag. Exceptions from the login component come back as result bundles and are not rethrown.
 */
package com.jalrorex.domain.login

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.interfaces.UserLoginComponent
import com.jalrorex.domain.util.CoroutineDispatchers
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Login business logic
 * */
class LoginUseCase(
    private val loginApi: UserLoginComponent,
    val dispatchers: CoroutineDispatchers
) :
    SuspendUseCase<LoginUseCase.LoginRequest, LoginResultBundle> {

    /**
     * Class to handle parameter send to login component
     */
    data class LoginRequest(
        val username: String?,
        val password: String?,
        val last4SSNOrTID: String?,
        val qrCode: String?,
        val bypassToken: Boolean = false
    )

    override suspend fun run(params: LoginRequest): LoginResultBundle =
        withContext(dispatchers.io) {
            // Wait for a login already in progress; stop early if it succeeded
            while (!tryStartLogin()) {
                if (loginApi.isUserLoggedIn()) {
                    return@withContext LoginResultBundle().apply {
                        loginResult = LoginResult.ALREADY_LOGGED_IN
                    }
                }
                delay(16L)
            }
            val bundle = try {
                loginApi.logInUserAccount(
                    params.username,
                    params.password,
                    params.last4SSNOrTID,
                    params.qrCode,
                    params.bypassToken
                )
            } catch (ex: SSLPeerUnverifiedException) {
                NABLog.e(TAG, ex)
                LoginResultBundle(loginResult = LoginResult.CERTIFICATE_PINNING_ERROR)
            } catch (ex: Exception) {
                // Any other exception is reported as an unsuccessful login and is not logged.
                LoginResultBundle(loginResult = LoginResult.LOGIN_UNSUCCESSFUL)
            }
            /**
             * Clears the shared flag so a waiting caller can claim it.
             */
            running = false
            bundle
        }

    companion object {
        private val TAG = LoginUseCase::class.java.simpleName
        @Volatile
        private var running = false

        /**
         * The check and the set happen under one lock, so two callers can't both see false and
         * both start.
         */
        private fun tryStartLogin(): Boolean = synchronized(this) {
            if (running) false else {
                running = true
                true
            }
        }
    }
}
