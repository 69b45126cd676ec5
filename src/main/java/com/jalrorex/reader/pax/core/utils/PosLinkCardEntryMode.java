/*
 * Gives the card entry modes manual, swipe, contactless, EMV and swipe fallback as one-character
 * string codes, held on a single instance.
 */
package com.jalrorex.reader.pax.core.utils;

import org.jetbrains.annotations.NotNull;

public final class PosLinkCardEntryMode {

    @NotNull
    public static final PosLinkCardEntryMode INSTANCE = new PosLinkCardEntryMode();
    @NotNull
    public static final String MAG_SWIPE = "1";
    @NotNull
    public static final String MANUAL = "0";
    @NotNull
    public static final String EMV = "4";
    @NotNull
    public static final String CONTACTLESS = "2";
    @NotNull
    public static final String MAG_SWIPE_FALL_BACK = "5";

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private PosLinkCardEntryMode() {
    }
}
