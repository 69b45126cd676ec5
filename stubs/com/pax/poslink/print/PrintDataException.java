// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): print data that cannot be rendered.
package com.pax.poslink.print;

/** Print data could not be rendered. */
public class PrintDataException extends Exception {
    public PrintDataException(String message) {
        super(message);
    }
}
