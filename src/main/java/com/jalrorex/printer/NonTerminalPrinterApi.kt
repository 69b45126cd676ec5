/*
 * Starts printer discovery for a device without a built-in terminal printer. loadPrinters first
 * adds each supported connection type to PRINTER_TYPES_REFRESHING and notifies the listener. It
 * then launches each discovery path the hardware supports. The database and Star network searches
 * run on IO coroutines in ApplicationScope. Epson, Bluetooth, USB and built-in searches are called
 * directly.
 */
package com.jalrorex.printer

import android.content.Context

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.api.util.Emulator
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.core.PrinterActionFactory
import com.jalrorex.util.DeviceUtil

import kotlinx.coroutines.launch

class NonTerminalPrinterApi(generalApi: GeneralApi,
                            hardwareApi: IHardwareApi,
                            deviceUtil: DeviceUtil,
                            printerActionFactory: PrinterActionFactory,
                            printerFunctions: PrinterFunctions,
                            dispatchers: CoroutineDispatchers) : PrinterApi(generalApi, hardwareApi, deviceUtil, printerActionFactory, printerFunctions, dispatchers) {
    override fun loadPrinters(context: Context?) {
        NABLog.d(TAG, "loadPrinters")

        try {
            // All supported types are registered before onRefreshStarted fires and before any
            // search begins.
            if (mHardwareApi.isNetworkPrinterSupported) {
                PRINTER_TYPES_REFRESHING.add(PrinterConnectionType.NETWORK)
            }
            if (mHardwareApi.isBluetoothPrinterSupported) {
                PRINTER_TYPES_REFRESHING.add(PrinterConnectionType.BLUETOOTH)
            }
            if (mHardwareApi.isUsbPrinterSupported) {
                PRINTER_TYPES_REFRESHING.add(PrinterConnectionType.USB)
            }

            onPrinterChangedListener?.onRefreshStarted()

            if (mHardwareApi.isNetworkPrinterSupported) {
                // Launched in the application-wide scope, so loadPrinters returns without waiting
                // for this search.
                ApplicationScope.launch(dispatchers.io) {
                    findPrintersFromDatabase()
                }
            }
            // Star network discovery also needs arePrintersFree to be true and Star support.
            if (arePrintersFree && mHardwareApi.isNetworkPrinterSupported) {
                if (mHardwareApi.isStarPrinterSupported) {
                    ApplicationScope.launch(dispatchers.io) {
                        findStarNetworkPrinters()
                    }
                }
            }
            // Epson discovery is skipped on emulators; context may be null here.
            if (mHardwareApi.isNetworkPrinterSupported && mHardwareApi.isEpsonPrinterSupported && !Emulator.isEmulator()) {
                findEpsonNetworkPrinter(context)
            }
            if (mHardwareApi.isBluetoothPrinterSupported) {
                findBluetoothPrinters()
            }
            if (mHardwareApi.isUsbPrinterSupported) {
                findUsbPrinters()
            }
            // Skipped once mIsBuiltInPrinterAdded is set, so later refreshes do not repeat this
            // search.
            if (!mIsBuiltInPrinterAdded && mHardwareApi.isBuiltInPrinterSupported) {
                findBuiltInPrinter()
            }
        } catch (t: Throwable) {
            NABLog.e(t)
        }
    }

    companion object {
        private val TAG = NonTerminalPrinterApi::class.java.simpleName
    }
}
