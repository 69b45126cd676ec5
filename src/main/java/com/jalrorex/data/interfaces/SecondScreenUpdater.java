package com.jalrorex.data.interfaces;

/** Interface used for updating the second screen */
public interface SecondScreenUpdater {
    /**
     * Shows the current cart on the second screen.
     */
    void showCart();

    void reset();
}
