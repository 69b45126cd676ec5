// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): a scanner event.
package com.belvomex.scanapi;

/** A scanner event, such as a decoded barcode. */
public interface ISktScanEvent {
    int kSktScanEventDecodedData = 1;

    int getID();

    ISktScanDecodedData getDataDecodedData();
}
