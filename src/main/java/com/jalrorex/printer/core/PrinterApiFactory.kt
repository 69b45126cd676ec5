/*
 * Picks the printer API implementation at creation time: smart terminals get
 * SmartTerminalPrinterApi, all other devices get NonTerminalPrinterApi. Each call builds a new
 * instance, passing every argument through unchanged.
 */
package com.jalrorex.printer.core

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.interfaces.IHardwareApi
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.NonTerminalPrinterApi
import com.jalrorex.printer.PrinterFunctions
import com.jalrorex.printer.SmartTerminalPrinterApi
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.util.DeviceUtil

object PrinterApiFactory {
    fun getPrinterApi(
        generalApi: GeneralApi,
        hardwareApi : IHardwareApi,
        deviceUtil : DeviceUtil,
        printerActionFactory: PrinterActionFactory,
        printerFunctions : PrinterFunctions,
        dispatchers: CoroutineDispatchers
    ): IPrinterApi {
        // The choice is made from LegacyKoinProvider's DeviceUtil; the deviceUtil argument only
        // reaches the constructor. The else branch covers false.
        return when (LegacyKoinProvider.deviceUtil.isSmartTerminal()) {
            true -> SmartTerminalPrinterApi(generalApi, hardwareApi, deviceUtil, printerActionFactory, printerFunctions, dispatchers)
            else -> NonTerminalPrinterApi(generalApi, hardwareApi, deviceUtil, printerActionFactory, printerFunctions, dispatchers)
        }
    }
}
