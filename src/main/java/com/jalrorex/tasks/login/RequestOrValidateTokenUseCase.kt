/*
 * Sends a two-factor token request or validation to the login API in one suspending call and
 * returns the API's Boolean answer.
 */
package com.jalrorex.tasks.login

import com.jalrorex.api.LoginApi
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.login.TwoFactorActions

class RequestOrValidateTokenUseCase(
    private val loginApi: LoginApi
) : SuspendUseCase<RequestOrValidateTokenUseCase.RequestOrValidateTokenParams, Boolean> {

    override suspend fun run(params: RequestOrValidateTokenParams): Boolean {
        // Arguments are passed by position, so their order must stay matched to
        // requestOrValidateTwoFactorToken's parameter order.
        return loginApi.requestOrValidateTwoFactorToken(
            params.token,
            params.action,
            params.phoneNumber,
            params.rememberDevice,
            params.deviceName
        )
    }

    /**
     * Bundles every field the API call needs, including the action, phone number and
     * device-remembering choice.
     */
    data class RequestOrValidateTokenParams(
        val token: String,
        val action: TwoFactorActions,
        val phoneNumber: String,
        val rememberDevice: Boolean,
        val deviceName: String
    )
}
