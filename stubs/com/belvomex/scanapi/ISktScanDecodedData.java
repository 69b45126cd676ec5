// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): a decoded barcode.
package com.belvomex.scanapi;

/** A barcode a scanner decoded. */
public interface ISktScanDecodedData {
    char[] getData();
}
