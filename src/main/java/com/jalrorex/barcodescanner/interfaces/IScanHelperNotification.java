/*
 * Notifications from a scanning layer: numeric result or error codes for API startup, device
 * arrival and object retrieval, plus decoded data and removal tied to a SocketCHS7Scanner
 * instance.
 */
package com.jalrorex.barcodescanner.interfaces;

import com.jalrorex.barcodescanner.SocketCHS7Scanner;
import com.belvomex.scanapi.ISktScanDecodedData;

public interface IScanHelperNotification {
    void onError(long error);

    void onDecodedData(SocketCHS7Scanner scanner, ISktScanDecodedData decodedData);

    void onDeviceArrival(long result, SocketCHS7Scanner scanner);

    void onDeviceRemoval(SocketCHS7Scanner scanner);

    void onScanApiInitializeComplete(long result);

    void onScanApiTerminated();

    void onErrorRetrievingScanObject(long result);

}
