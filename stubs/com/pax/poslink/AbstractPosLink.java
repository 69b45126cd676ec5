// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the base of a terminal link.
package com.pax.poslink;

/** Base of a terminal link; tracks whether an exchange is running. */
public abstract class AbstractPosLink {
    private static volatile boolean processing;

    /** Whether an exchange with the terminal is running. */
    public static boolean isProcessing() {
        return processing;
    }

    static void setProcessing(boolean value) {
        processing = value;
    }
}
