/*
 * Hardware support answers for non-terminal devices; most are fixed true, while Bluetooth scanning
 * depends on Android version and device and the built-in printer on the connected reader.
 */
package com.jalrorex.features

import android.os.Build
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.util.DeviceUtil
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Feature API to add new hardware support's for merchant.
 */
class NonTerminalHardwareApi : IHardwareApi, KoinComponent {
    /**
     * Injected lazily via Koin, so resolution happens on first use.
     */
    private val deviceUtil: DeviceUtil by inject()
    override fun isCameraScannerSupported(): Boolean {
        return true
    }

    override fun isBluetoothScannerSupported(): Boolean {
        // S is Android 12 (API 31); from there on, only a Sunmi T3 tablet keeps Bluetooth
        // scanning.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || deviceUtil.isSunmiT3Tablet()
    }

    override fun isNetworkPrinterSupported(): Boolean {
        return true
    }

    override fun isBluetoothPrinterSupported(): Boolean {
        return true
    }

    override fun isUsbPrinterSupported(): Boolean {
        return true
    }

    override fun isBuiltInPrinterSupported(): Boolean {
        return UniversalReaderFactory.getInstance().isPrinterSupportedReader
    }

    override fun isEpsonPrinterSupported(): Boolean {
        return true
    }

    override fun isStarPrinterSupported(): Boolean {
        return true
    }
}
