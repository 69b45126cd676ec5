// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): the scanner API.
package com.belvomex.scanapi;

/** The scanner API: opened once, it reports scanners as they arrive and go. */
public interface ISktScanApi {
    /** Opens the API (or the scanner named by {@code deviceName}); returns 0 or a negative error. */
    long Open(String deviceName);
}
