// Stand-in for the BBPOS OTA SDK (a device SDK not served by any registry): an OTA setup error.
package com.bbpos.bbdevice.ota;

/** No OTA server URL has been set. */
public class OTAServerURLNotSetException extends Exception {
    public OTAServerURLNotSetException() {
        super("No OTA server URL has been set");
    }
}
