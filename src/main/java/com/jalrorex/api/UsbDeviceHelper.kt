package com.jalrorex.api

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import org.koin.java.KoinJavaComponent

/**
 * Lists the USB devices attached to the terminal, keyed by device name as [UsbManager] reports
 * them.
 */
object UsbDeviceHelper {
    /** Empty when the device has no USB host support. */
    @JvmStatic
    fun getConnectedUsbDevices(): HashMap<String, UsbDevice> {
        val context: Context = KoinJavaComponent.get(Context::class.java)
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
        // The copy gives callers a map of their own. A missing USB service or device list yields
        // an empty map rather than null.
        return HashMap(usbManager?.deviceList.orEmpty())
    }
}
