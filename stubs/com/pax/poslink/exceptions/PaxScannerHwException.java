// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): a laser scanner error.
package com.pax.poslink.exceptions;

/** The laser scanner could not be used. */
public class PaxScannerHwException extends Exception {
    public PaxScannerHwException(String message) {
        super(message);
    }
}
