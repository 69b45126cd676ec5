/*
 * Hands a PIN entry result and the PIN input state to the activity so it can check them.
 */
package com.jalrorex.ui.tipssignature

import com.jalrorex.reader.enums.PinEntryResult

private suspend  fun CheckPinEntryResultCoroutine(
    activity: BaseTipsSignActivity,
    pinEntryResult: PinEntryResult,
    pinInputState:Map<String,String>
) {
    activity.checkPinEntryResult(pinEntryResult,pinInputState,activity)
}
