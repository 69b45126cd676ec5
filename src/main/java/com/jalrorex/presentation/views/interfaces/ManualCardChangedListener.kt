package com.jalrorex.presentation.views.interfaces

/**
 * Used to notify the client that the manually entered card has changed.
 */
interface ManualCardChangedListener {

    /**
     * Notifies whether or not the entered card information is valid.
     *
     * @param isValid `true` if the card is valid, otherwise `false`.
     */
    fun onCardValid(isValid: Boolean)

    /**
     * Notifies that the card number has changed.
     */
    fun onCardNumberChanged(cardNumber: String) {}
}
