/*
 * Lets the activity respond to a request for PIN entry.
 */
package com.jalrorex.ui.tipssignature

private suspend fun HandlePinEntryRequestCoroutine(activity: BaseTipsSignActivity) {
    activity.handlePinEntryRequest()
}
