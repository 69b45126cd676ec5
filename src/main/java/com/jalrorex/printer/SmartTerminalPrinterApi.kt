/*
 * Drives printer discovery on smart terminals, where network, Bluetooth, Star network and built-in
 * printers are each searched only if the hardware API reports support. loadPrinters first records
 * which connection types are refreshing and tells the listener a refresh started, then runs
 * database, Star and built-in lookups in an ApplicationScope coroutine on the printer-search
 * dispatcher. The Bluetooth search is started from the calling thread and may overlap that
 * coroutine. loadBuiltInPrinters either reports the current built-in printer at once or starts a
 * built-in search.
 */
package com.jalrorex.printer

import android.content.Context
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.core.PrinterActionFactory
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.launch

class SmartTerminalPrinterApi(
    generalApi: GeneralApi,
    hardwareApi: IHardwareApi,
    deviceUtil: DeviceUtil,
    printerActionFactory: PrinterActionFactory,
    printerFunctions: PrinterFunctions,
    dispatchers: CoroutineDispatchers
) : PrinterApi(generalApi, hardwareApi, deviceUtil, printerActionFactory, printerFunctions, dispatchers) {

    override fun loadPrinters(context: Context?) {
        NABLog.d(TAG, "loadPrinters")

        // Types are added before onRefreshStarted so the listener can see which searches are
        // pending; BUILT_IN is not added here.
        if (mHardwareApi.isNetworkPrinterSupported()) {
            PRINTER_TYPES_REFRESHING.add(PrinterConnectionType.NETWORK)
        }
        if (mHardwareApi.isBluetoothPrinterSupported()) {
            PRINTER_TYPES_REFRESHING.add(PrinterConnectionType.BLUETOOTH)
        }
        onPrinterChangedListener?.onRefreshStarted()

        ApplicationScope.launch(dispatchers.printerSearch) {
            // Database printers are looked up before any Star network search starts.
            if (mHardwareApi.isNetworkPrinterSupported()) findPrintersFromDatabase()

            if (arePrintersFree) {
                if (mHardwareApi.isNetworkPrinterSupported() && mHardwareApi.isStarPrinterSupported()) {
                    // A child coroutine, so the built-in check below does not wait for the Star
                    // network search to finish.
                    launch(dispatchers.printerSearch) { findStarNetworkPrinters() }
                }
            }

            if (!mIsBuiltInPrinterAdded && mHardwareApi.isBuiltInPrinterSupported()) {
                findBuiltInPrinter()
            }
        }

        // Runs right after launch returns, so Bluetooth discovery can begin before or alongside
        // the coroutine's work.
        if (mHardwareApi.isBluetoothPrinterSupported()) findBluetoothPrinters()
    }

    override fun loadBuiltInPrinters() {
        when {
            // If a built-in printer is already added or unsupported, no search runs and the
            // listener gets the current connected and selected built-in printer right away.
            mIsBuiltInPrinterAdded || !mHardwareApi.isBuiltInPrinterSupported() -> onPrinterChangedListener?.onUpdate(
                getConnectedAndSelectedBuiltInPrinter()
            )
            else -> {
                PRINTER_TYPES_REFRESHING.add(PrinterConnectionType.BUILT_IN)
                findBuiltInPrinter()
            }
        }
    }

    companion object {
        private val TAG = SmartTerminalPrinterApi::class.java.simpleName
    }
}
