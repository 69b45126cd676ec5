// Stand-in for the com.android.print.sdk printer SDK (a device SDK not served by any registry): tells USB printers from other USB devices.
package com.android.print.sdk.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

/** USB helpers of the printer SDK. */
public final class USBPort {
    private USBPort() {
    }

    /** Whether {@code device} has a USB printer-class interface. */
    public static boolean isUsbPrinter(UsbDevice device) {
        if (device == null) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }
}
