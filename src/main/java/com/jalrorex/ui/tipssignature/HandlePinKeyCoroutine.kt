/*
 * Passes one entered PIN key, held as a string, to the activity.
 */
package com.jalrorex.ui.tipssignature

private suspend fun HandlePinKeyCoroutine(activity: BaseTipsSignActivity, enteredDigit:String) {
    activity.handlePinKeyEntered(enteredDigit)
}
