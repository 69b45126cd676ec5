/*
 * Single callback reporting whether an expiration date has been entered.
 */
package com.jalrorex.presentation.views.interfaces;

public interface ExpirationDateEnteredListener {
    void onExpirationDateEntered(boolean entered);
}
