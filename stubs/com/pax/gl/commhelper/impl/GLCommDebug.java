// Stand-in for the PAX GL comm library (a device SDK not served by any registry): the link debug-log level.
package com.pax.gl.commhelper.impl;

/** The links' debug-log level. */
public final class GLCommDebug {
    private static EDebugLevel level = EDebugLevel.DEBUG_LEVEL_NONE;

    private GLCommDebug() {
    }

    public enum EDebugLevel {
        DEBUG_LEVEL_NONE, DEBUG_LEVEL_ALL
    }

    public static void setDebugLevel(EDebugLevel debugLevel) {
        level = debugLevel;
    }
}
