/*
 * Starts two-factor setup for a phone number through the login API and returns its Boolean result.
 */
package com.jalrorex.tasks.login

import com.jalrorex.api.LoginApi
import com.jalrorex.domain.base.SuspendUseCase

class SetupTwoFactorUseCase(
    private val loginApi: LoginApi
) : SuspendUseCase<SetupTwoFactorUseCase.SetupTwoFactorParams, Boolean> {

    override suspend fun run(params: SetupTwoFactorParams): Boolean {
        // The phone number is forwarded unchanged.
        return loginApi.setup2FAuth(params.phoneNumber)
    }

    data class SetupTwoFactorParams(val phoneNumber: String)
}
