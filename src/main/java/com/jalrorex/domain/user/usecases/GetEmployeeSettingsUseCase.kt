/*
 * Loads the settings for one employee by user id, delegating entirely to the user repository and
 * returning its success-or-failure result as it is, with no error handling of its own.
 */
package com.jalrorex.domain.user.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.user.GetEmployeeSettingsResult
import com.jalrorex.domain.user.UserRepository

class GetEmployeeSettingsUseCase (
    private val userRepo: UserRepository
) :
    SuspendUseCase<GetEmployeeSettingsUseCase.GetEmployeeSettingsPinParams, GetEmployeeSettingsResult> {

    data class GetEmployeeSettingsPinParams(val userId: String)

    override suspend fun run(params: GetEmployeeSettingsPinParams) =
        userRepo.getEmployeeSettings(params.userId)

}
