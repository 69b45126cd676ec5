// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): its result codes.
package com.belvomex.scanapi;

/** Result codes: zero or positive is success, negative an error. */
public final class SktScanErrors {
    public static final long ESKT_NOERROR = 0;
    /** The API has not been opened. */
    public static final long ESKT_NOTINITIALIZED = -1;
    /** No scanner service or scanner is available. */
    public static final long ESKT_NOTAVAILABLE = -2;

    private SktScanErrors() {
    }

    public static boolean SKTSUCCESS(long result) {
        return result >= 0;
    }
}
