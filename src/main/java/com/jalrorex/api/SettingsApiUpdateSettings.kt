package com.jalrorex.api

/**
 * Runs the settings update callback with the given settings api.
 *
 * @param callback the update to apply
 * @param api the settings api handed to the callback
 */
private suspend inline fun SettingsApi.updateSetting(
        crossinline callback : (SettingsApi)->Unit,
        api : SettingsApi) {
    // The api argument, not the receiver, is handed to the callback.
    callback(api)
}
