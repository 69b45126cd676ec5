/*
 * Holds a pair of screen-size constants, 480 wide by 272 high, and a singleton INSTANCE built
 * through the private constructor.
 */
package com.jalrorex.reader.utils;

import org.jetbrains.annotations.NotNull;

public final class ReaderConstants {
    @NotNull
    public static final ReaderConstants INSTANCE = new ReaderConstants();
    
    /**
     * Pax Q20 screen width
     */
    public static final int PAX_Q20_WIDTH = 480;
    
    /**
     * Pax Q20 screen height
     */
    public static final int PAX_Q20_HEIGHT = 272;
    
    private ReaderConstants() {
        super();
    }
}
