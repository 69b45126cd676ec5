package com.jalrorex.domain.user

/**
 * Represents the result of retrieving the settings of an employee.
 */
sealed interface GetEmployeeSettingsResult {

    /**
     * Represents a success while trying to retrieve the employee.
     *
     * @param settings contains the current employee settings.
     */
    data class Success(
        val settings: EmployeeSettings
    ) : GetEmployeeSettingsResult

    /**
     * Represents a failure while trying to retrieve the current employee.
     *
     * @param settings the employee settings to use despite the failure.
     * @param error contains a description regarding the failure.
     */
    data class Failure(
        val settings: EmployeeSettings,
        val error: String
    ) : GetEmployeeSettingsResult
}
