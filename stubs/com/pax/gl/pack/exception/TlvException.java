// Stand-in for the PAX GL library (a device SDK not served by any registry): a TLV packing error.
package com.pax.gl.pack.exception;

/** TLV data could not be packed or unpacked. */
public class TlvException extends Exception {
    public TlvException(String message) {
        super(message);
    }
}
