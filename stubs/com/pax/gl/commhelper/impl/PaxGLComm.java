// Stand-in for the PAX GL comm library (a device SDK not served by any registry): makes links to devices; with no device attached a link never connects and a scan finds nothing.
package com.pax.gl.commhelper.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.pax.gl.commhelper.IBtScanner;
import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommSerialPort;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;

import java.util.ArrayList;

/**
 * Makes links to devices. No device is attached here: connecting fails with
 * {@link CommException#ERR_CONNECT}, no USB device is listed and a Bluetooth scan finishes with
 * nothing found.
 */
public class PaxGLComm {
    private static PaxGLComm instance;

    public static synchronized PaxGLComm getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLComm();
        }
        return instance;
    }

    public IComm createBt(String address) {
        return new NoDeviceComm("Bluetooth device " + address);
    }

    public IComm createTcpClient(String host, int port) {
        return new NoDeviceComm(host + ":" + port);
    }

    public ICommSerialPort createSerialPort(String port, String attributes) {
        return new NoDeviceComm(port);
    }

    public ICommUsbHost createUsbHost() {
        return new NoDeviceComm("USB device");
    }

    public IBtScanner getBtScanner() {
        return new IBtScanner() {
            @Override
            public void start(IBtScannerListener listener, int timeoutSeconds) {
                listener.onFinished();
            }

            @Override
            public void stop() {
            }
        };
    }

    /** A link whose device is not there. */
    private static final class NoDeviceComm implements ICommSerialPort, ICommUsbHost {
        private final String target;

        NoDeviceComm(String target) {
            this.target = target;
        }

        private CommException noDevice() {
            return new CommException(CommException.ERR_CONNECT, "No device at " + target);
        }

        @Override
        public void setConnectTimeout(int timeoutMs) {
        }

        @Override
        public void setSendTimeout(int timeoutMs) {
        }

        @Override
        public void setRecvTimeout(int timeoutMs) {
        }

        @Override
        public void connect() throws CommException {
            throw noDevice();
        }

        @Override
        public void disconnect() {
        }

        @Override
        public EConnectStatus getConnectStatus() {
            return EConnectStatus.DISCONNECTED;
        }

        @Override
        public void send(byte[] data) throws CommException {
            throw noDevice();
        }

        @Override
        public byte[] recv(int length) throws CommException {
            throw noDevice();
        }

        @Override
        public void cancelRecv() {
        }

        @Override
        public void reset() {
        }

        @Override
        public ArrayList<IUsbDeviceInfo> getPeerDevice() {
            return new ArrayList<>();
        }

        @Override
        public void setUsbDevice(UsbDevice device, PendingIntent permissionIntent, int interfaceIndex) {
        }
    }
}
