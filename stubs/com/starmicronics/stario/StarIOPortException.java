// Stand-in for the Star StarIO SDK (a device SDK not served by any registry): the port error.
package com.starmicronics.stario;

/** A printer port could not be opened, written or read. */
public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
