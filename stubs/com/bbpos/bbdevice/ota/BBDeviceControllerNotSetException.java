// Stand-in for the BBPOS OTA SDK (a device SDK not served by any registry): an OTA setup error.
package com.bbpos.bbdevice.ota;

/** No BBDeviceController has been set. */
public class BBDeviceControllerNotSetException extends Exception {
    public BBDeviceControllerNotSetException() {
        super("No BBDeviceController has been set");
    }
}
