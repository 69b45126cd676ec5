/*
 * Attaches the general API's mapped user actions to every Bugsnag error report and returns true so
 * the report is still sent.
 */
package com.jalrorex.util

import com.bugsnag.android.Event
import com.bugsnag.android.OnErrorCallback
import com.jalrorex.api.GeneralApi

class GeneralApiBugsnagErrorCallback(val generalApi: GeneralApi) : OnErrorCallback {
    override fun onError(event: Event): Boolean {
        event.addMetadata("API", "UserActions", generalApi.mappedUserActions)
        return true
    }
}
