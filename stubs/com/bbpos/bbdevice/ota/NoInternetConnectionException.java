// Stand-in for the BBPOS OTA SDK (a device SDK not served by any registry): an OTA setup error.
package com.bbpos.bbdevice.ota;

/** No internet connection. */
public class NoInternetConnectionException extends Exception {
    public NoInternetConnectionException() {
        super("No internet connection");
    }
}
