// Stand-in for the PAX GL comm library (a device SDK not served by any registry): a link to a device.
package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

/** A link to a device (Bluetooth, TCP, serial port or USB). */
public interface IComm {
    enum EConnectStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    void setConnectTimeout(int timeoutMs);

    void setSendTimeout(int timeoutMs);

    void setRecvTimeout(int timeoutMs);

    void connect() throws CommException;

    void disconnect() throws CommException;

    EConnectStatus getConnectStatus();

    void send(byte[] data) throws CommException;

    byte[] recv(int length) throws CommException;

    void cancelRecv();

    void reset();
}
