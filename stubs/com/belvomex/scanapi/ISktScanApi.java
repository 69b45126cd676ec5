// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): the scanner API.
package com.belvomex.scanapi;

/** The scanner API: opened once, it hands out messages about scanners as they arrive and go. */
public interface ISktScanApi {
    /** Opens the API; returns a {@link SktScanErrors} code. */
    long Open(String deviceName);

    long Close();

    /** Waits up to {@code timeoutMs} for the next message, put in {@code scanObject[0]}. */
    long WaitForScanObject(ISktScanObject[] scanObject, long timeoutMs);

    long ReleaseScanObject(ISktScanObject scanObject);
}
