// Stand-in for the PAX GL comm library (a device SDK not served by any registry): a serial-port link.
package com.pax.gl.commhelper;

/** A link over a serial port. */
public interface ICommSerialPort extends IComm {
}
