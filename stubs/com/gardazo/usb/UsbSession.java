// Stand-in for the USB session of a card-reader SDK (a device SDK not served by any registry): opens the device and claims its interface.
package com.gardazo.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/** An open connection to one USB device's interface. */
public class UsbSession {
    /** Result: the device could not be opened. */
    public static final int ERR_OPEN = -6;

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private int interfaceIndex;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;

    public UsbSession(UsbDeviceInfo deviceInfo, UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        this.interfaceIndex = deviceInfo.getInterfaceIndex();
    }

    public void setInterfaceIndex(int interfaceIndex) {
        this.interfaceIndex = interfaceIndex;
    }

    /** Opens the device and claims the interface; returns 0 or {@link #ERR_OPEN}. */
    public synchronized int open() {
        if (usbManager == null || usbDevice == null || interfaceIndex < 0
                || interfaceIndex >= usbDevice.getInterfaceCount()) {
            return ERR_OPEN;
        }
        UsbDeviceConnection opened = usbManager.openDevice(usbDevice);
        if (opened == null) {
            return ERR_OPEN;
        }
        UsbInterface claimed = usbDevice.getInterface(interfaceIndex);
        if (!opened.claimInterface(claimed, true)) {
            opened.close();
            return ERR_OPEN;
        }
        connection = opened;
        usbInterface = claimed;
        return 0;
    }

    /** Releases the interface and closes the device. */
    public synchronized void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
            usbInterface = null;
        }
    }
}
