/*
 * Single callback reporting whether a PIN has been entered.
 */
package com.jalrorex.presentation.views.interfaces;

public interface PinEnteredListener {
    void onPinEntered(boolean entered);
}
