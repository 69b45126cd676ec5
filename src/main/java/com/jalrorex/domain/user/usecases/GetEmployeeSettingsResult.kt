/*
 * The result of loading employee settings; Failure still carries settings together with an error
 * message.
 */
package com.jalrorex.domain.user.usecases

sealed interface GetEmployeeSettingsResult {
    data class Success(val settings: EmployeeSettings): GetEmployeeSettingsResult
    data class Failure(val settings: EmployeeSettings, val error: String): GetEmployeeSettingsResult
}
