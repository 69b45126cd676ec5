package com.jalrorex.data.interfaces;

/** Observes card reading stream */
public interface CardReadObserver {
    /**
     * True starts listening for card reads and false stops it.
     */
    void setCardReadListeners(boolean listen);
}
