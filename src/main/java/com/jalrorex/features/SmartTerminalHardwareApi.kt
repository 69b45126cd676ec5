/*
 * Hardware support answers for smart terminals, with DeviceUtil passed in through the constructor;
 * USB and Epson printers are always off, and Pax E-series devices trade Bluetooth printing for
 * Bluetooth scanning.
 */
package com.jalrorex.features

import android.os.Build
import android.os.Environment
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.util.DeviceUtil

/**
 * Feature API to add new user role based hardware support's for smart terminals.
 */
class SmartTerminalHardwareApi(private val deviceUtil: DeviceUtil) : IHardwareApi {
    override fun isCameraScannerSupported(): Boolean {
        return true
    }

    /**
     * A Sunmi Paypad3 qualifies only when hasAllFilesAccess passes.
     */
    override fun isBluetoothScannerSupported(): Boolean {
        return deviceUtil.isPaxESeriesTerminal()
                || (deviceUtil.isSunmiPaypad3() && hasAllFilesAccess())
    }

    /**
     * From Android 11 (API 30) this needs the all-files-access grant; older versions count as
     * granted.
     */
    private fun hasAllFilesAccess(): Boolean {
       return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            true
        }
    }

    override fun isNetworkPrinterSupported(): Boolean {
        return true
    }

    override fun isBluetoothPrinterSupported(): Boolean {
        // Any device that is not Pax E-series reports Bluetooth printing.
        return !(deviceUtil.isPaxESeriesTerminal())
    }

    override fun isUsbPrinterSupported(): Boolean {
        return false
    }

    override fun isBuiltInPrinterSupported(): Boolean {
        // A60 terminals report no built-in printer
        return !deviceUtil.isPaxA60Terminal()
    }

    override fun isEpsonPrinterSupported(): Boolean {
        return false
    }

    override fun isStarPrinterSupported(): Boolean {
        return true
    }

}
