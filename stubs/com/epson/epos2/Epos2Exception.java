// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): the SDK's error.
package com.epson.epos2;

/** An ePOS2 call failed; {@link #getErrorStatus()} tells why. */
public class Epos2Exception extends Exception {
    /** Error status: the device could not be reached. */
    public static final int ERR_CONNECT = 2;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("ePOS2 error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
