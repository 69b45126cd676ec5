// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): one message of the scanner API.
package com.belvomex.scanapi;

/** A message: a scanner arrived or left, a scanner event, or the API ended. */
public interface ISktScanMsg {
    int kSktScanMsgIdDeviceArrival = 1;
    int kSktScanMsgIdDeviceRemoval = 2;
    int kSktScanMsgIdTerminate = 3;
    int kSktScanMsgIdEvent = 4;

    int getID();

    long getResult();

    String getDeviceName();

    String getDeviceGuid();

    ISktScanEvent getEvent();
}
