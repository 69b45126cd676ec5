// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): one scanner.
package com.belvomex.scanapi;

/** One scanner, opened by its GUID. */
public interface ISktScanDevice {
    long Open(String deviceGuid);

    long Close();
}
