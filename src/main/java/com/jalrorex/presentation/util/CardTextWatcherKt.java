/*
 * Constants for card number entry: a dash separator string and length bounds of 13 (minimum) and
 * 25 (maximum).
 */
package com.jalrorex.presentation.util;

import org.jetbrains.annotations.NotNull;

public final class CardTextWatcherKt {
    @NotNull
    public static final String DASH = "-";
    public static final int MAX_CARD_NUM_LEN = 25;
    public static final int MIN_CARD_NUM_LEN = 13;
}
