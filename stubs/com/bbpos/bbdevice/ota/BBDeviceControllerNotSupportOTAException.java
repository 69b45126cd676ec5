// Stand-in for the BBPOS OTA SDK (a device SDK not served by any registry): an OTA setup error.
package com.bbpos.bbdevice.ota;

/** The reader does not support OTA updates. */
public class BBDeviceControllerNotSupportOTAException extends Exception {
    public BBDeviceControllerNotSupportOTAException() {
        super("The reader does not support OTA updates");
    }
}
