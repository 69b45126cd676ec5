/*
 * Closed set of settings-operation outcomes; only Error carries data, the Throwable behind the
 * failure.
 */
package com.jalrorex.domain.settings

sealed class SettingsResponse {
    data object OK : SettingsResponse()
    data object EntityNotFound : SettingsResponse()
    data object InvalidSetting : SettingsResponse()
    data class Error(val throwable: Throwable) : SettingsResponse()
}
