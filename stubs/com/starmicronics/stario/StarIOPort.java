// Stand-in for the Star StarIO SDK (a device SDK not served by any registry): a printer port; with no printer attached none opens.
package com.starmicronics.stario;

import android.content.Context;

/**
 * A connection to a printer ("BT:mac" or "TCP:ip"). No printer is attached here: opening a port
 * fails with {@link StarIOPortException}, so no instance is ever handed out.
 */
public abstract class StarIOPort {
    /**
     * Always throws here, whatever the port name; StarIO instead opens a connection to the printer
     * at that port.
     */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        throw new StarIOPortException("No printer at " + portName);
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
        return getPort(portName, portSettings, timeoutMillis);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
    }

    public abstract void writePort(byte[] data, int offset, int length) throws StarIOPortException;

    public abstract int readPort(byte[] buffer, int offset, int length) throws StarIOPortException;

    public abstract StarPrinterStatus retreiveStatus() throws StarIOPortException;

    public abstract StarPrinterStatus beginCheckedBlock() throws StarIOPortException;

    public abstract StarPrinterStatus endCheckedBlock() throws StarIOPortException;
}
