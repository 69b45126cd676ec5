/*
 * Types a PIN by clicking the screen's digit keys, each looked up by digit in a fixed list, then
 * waits so the screen can act on the entry.
 */
package com.jalrorex.ui.login

import android.app.Activity
import android.view.View
import ban.card.payanywhere.R

private val pinKeys = listOf(R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5, R.id.pin_6, R.id.pin_7, R.id.pin_8, R.id.pin_9)

/** Types [pin] on this PIN screen's number pad and lets the screen check it. */
fun Activity.typePin(pin: String) {
    // The digit's index comes from character arithmetic: '7' - '0' is 7, which selects pin_7. Any
    // character outside '0'..'9' gives an index outside 0..9, and the list lookup throws.
    pin.forEach { findViewById<View>(pinKeys[it - '0']).performClick() }
    // The condition never holds, so this call only gives the screen time, up to its limit, to
    // check the PIN.
    waitUntil(3) { false }
}
