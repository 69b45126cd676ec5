// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): an event or property the scanner API hands back.
package com.belvomex.scanapi;

/** An event or property the scanner API hands back. */
public interface ISktScanObject {
}
