// Stand-in for the PAX GL comm library (a device SDK not served by any registry): a USB-host link.
package com.pax.gl.commhelper;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;

/** A link to a device on the USB host port. */
public interface ICommUsbHost extends IComm {
    /** The USB devices attached. */
    ArrayList<IUsbDeviceInfo> getPeerDevice();

    /** Chooses the device to connect to. */
    void setUsbDevice(UsbDevice device, PendingIntent permissionIntent, int interfaceIndex);

    /** One attached USB device. */
    interface IUsbDeviceInfo {
        UsbDevice getDevice();

        boolean isPaxDevice();
    }
}
