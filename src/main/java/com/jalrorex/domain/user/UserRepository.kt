package com.jalrorex.domain.user

import com.jalrorex.domain.user.model.Employee
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinResult
import com.jalrorex.domain.user.usecases.UpdateFrictionlessPinUseCase

/**
 * The merchant's users: the employee list, an employee's settings, and sign-in or change by
 * frictionless PIN.
 */
interface UserRepository {
    suspend fun getEmployees(): List<Employee>

    suspend fun getEmployeeSettings(employeeId: String): GetEmployeeSettingsResult

    /**
     * The PIN is passed as text, so leading zeros are kept.
     */
    suspend fun loginFrictionlessPin(pin: String): LoginFrictionlessPinResult

    /**
     * Takes the use case's own params type, so that class and this method change together.
     */
    suspend fun updateFrictionlessPin(
        params: UpdateFrictionlessPinUseCase.UpdateFrictionlessPinParams
    ): UpdateFrictionlessPinResult
}
