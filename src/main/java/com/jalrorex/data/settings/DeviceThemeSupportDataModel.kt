/*
 * Holds the device theme options parsed from JSON and maps them to the domain
 * UserSettings.DeviceThemeSupport.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.UserSettings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceThemeSupportDataModel(
  @Json(name = "theme_switching_enabled") val themeSwitchingEnabled: Boolean,
  @Json(name = "themes") val themes: List<String>,
) {

  /**
   * Maps field for field, with no filtering or defaults.
   */
  fun toDomain(): UserSettings.DeviceThemeSupport = UserSettings.DeviceThemeSupport(
    themeSwitchingEnabled = themeSwitchingEnabled,
    themes = themes
  )
}
