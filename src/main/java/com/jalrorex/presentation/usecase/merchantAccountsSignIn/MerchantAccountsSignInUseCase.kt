package com.jalrorex.presentation.usecase.merchantAccountsSignIn

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.api.notice.interfaces.NoticeApi
import com.jalrorex.api.notice.model.NoticeRequest
import com.jalrorex.core.log.NABLog
import com.jalrorex.devicemonitor.interfaces.IDeviceMonitorService
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.datasync.MerchantSettingsSyncManager
import kotlinx.coroutines.withContext

/**
 * Use case to handle the sign-in process for a merchant account.
 *
 */
class MerchantAccountsSignInUseCase(
    private val loginApi: LoginApi,
    private val generalApi: GeneralApi,
    private val noticeApi: NoticeApi,
    private val dispatcher: CoroutineDispatchers,
    private val deviceMonitorService: IDeviceMonitorService,
    private val merchantSettingsSyncManager: MerchantSettingsSyncManager
) : SuspendUseCase<MerchantAccountsSignInUseCase.SignInParams, Int> {
    companion object {
        /**
         * TAG is nullable because simpleName returns null for anonymous or local classes; it is
         * passed to every NABLog call made here.
         */
        val TAG: String? = MerchantAccountsSignInUseCase::class.simpleName
        /**
         * These three values are the only results run ever returns, and callers compare against
         * them rather than against a Boolean.
         */
        const val RESULT_TC_ACCEPTED = 0
        const val RESULT_TC_DENIED = 1
        const val RESULT_LOGIN_FAILED = 2
    }

    /**
     * Parameters for the sign-in process
     *
     * @property merchantAccount The merchant account to sign in
     * @property syncTransactionData Whether to sync transaction data, default is true
     */
    data class SignInParams(
        val merchantAccount: MerchantAccount,
        val syncTransactionData: Boolean = true
    )

    /**
     * Logs in the merchant account. This method attempts to log in using the provided [MerchantAccount] object.
     * If the login attempt fails, the error is logged and false is returned.
     *
     * @param account The [MerchantAccount] object containing the merchant's login credentials.
     * @return true if the login call succeeded, false otherwise.
     */
    @VisibleForTesting
    fun tryLoginMerchant(account: MerchantAccount): Boolean {
        /**
         * Any exception from the login call is turned into false, so run reports
         * RESULT_LOGIN_FAILED instead of propagating the error.
         */
        return try {
            loginApi.logInMerchantAccount(account)
            true
        } catch (e: Exception) {
            NABLog.e(TAG, "Encountered error creating settings", e, true)
            false
        }
    }

    /**
     * Executes the sign-in process for a merchant account.
     *
     * This method performs the following steps:
     * 1. Attempts to log in the merchant account.
     * 2. Checks if the user is already logged in.
     * 3. If not logged in, checks if terms and conditions have been accepted.
     * 4. If logged in, retrieves and sends device status.
     * 5. Retrieves and saves notices.
     * 6. Optionally syncs non-transaction data.
     *
     * @param params The [SignInParams] object containing the merchant account details and sync preferences.
     * @return Int representing the result of the sign-in attempt.
     * - RESULT_LOGIN_FAILED: If the login attempt fails.
     * - RESULT_TC_DENIED: If the terms and conditions have not been accepted.
     * - RESULT_TC_ACCEPTED: If the terms and conditions have been accepted.
     */
    override suspend fun run(params: SignInParams): Int {
        if (!tryLoginMerchant(params.merchantAccount)) {
            return RESULT_LOGIN_FAILED
        }

        // A successful login call does not by itself mean the user is logged in; in that case only
        // the terms and conditions check runs, with no device status, notices or sync.
        if (!loginApi.isUserLoggedIn()) {
            return when {
                !loginApi.getTermsAndConditionsInfo() -> RESULT_TC_DENIED
                else -> RESULT_TC_ACCEPTED
            }
        } else {
            deviceMonitorService.retrieveDeviceStatusAndSend()

            // The device info JSON is built on the main dispatcher; the rest of run stays on the
            // caller's context.
            val deviceInfo = withContext(dispatcher.main) {
                noticeApi.getDeviceInfoJSONForNotice()
            }
            // The notice request ties this device's info to the merchant key read just after
            // login, so the key reflects the account signed in above.
            val noticeRequest = NoticeRequest(deviceInfo, loginApi.currentMerchantNabPk)
            val noticeListResponse = noticeApi.getNotices(noticeRequest, true)
            noticeApi.saveNotices(noticeListResponse)

            // The sync is skipped while another sync is in progress, and also when the caller
            // opted out through syncTransactionData.
            if (!merchantSettingsSyncManager.isSyncInProgress && params.syncTransactionData) {
                generalApi.syncNonTransactionData()
            }

            // Terms and conditions are checked last, so even a denied result has already sent
            // device status and saved notices.
            return when {
                !loginApi.getTermsAndConditionsInfo() -> RESULT_TC_DENIED
                else -> RESULT_TC_ACCEPTED
            }
        }
    }
}
