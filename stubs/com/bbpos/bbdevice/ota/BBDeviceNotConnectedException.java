// Stand-in for the BBPOS OTA SDK (a device SDK not served by any registry): an OTA setup error.
package com.bbpos.bbdevice.ota;

/** No reader is connected. */
public class BBDeviceNotConnectedException extends Exception {
    public BBDeviceNotConnectedException() {
        super("No reader is connected");
    }
}
