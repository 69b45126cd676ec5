// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): a message the scanner API hands back.
package com.belvomex.scanapi;

/** What the scanner API hands back: a message. */
public interface ISktScanObject {
    ISktScanMsg getMessage();
}
