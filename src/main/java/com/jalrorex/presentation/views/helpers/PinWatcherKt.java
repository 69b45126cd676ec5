/*
 * Private bounds for PIN length, 4 to 6, visible only inside this class.
 */
package com.jalrorex.presentation.views.helpers;

public final class PinWatcherKt {
    private static final int MIN_PIN_LEN = 4;
    private static final int MAX_PIN_LEN = 6;
}
