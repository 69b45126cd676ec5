/*
 * Binds to the Sunmi built-in printer service in the background as soon as an instance is created,
 * and exposes the bound service through printService. Binding is asynchronous, so the property
 * stays null until the connect callback fires and becomes null again after a disconnect; callers
 * must null-check it on every use.
 */
package com.jalrorex.printer.sunmi

import android.content.Context
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class SunmiPrinter(context: Context, dispatchers: CoroutineDispatchers) {
    /**
     * Written from the bind callbacks and read without waiting, so a reader sees whatever value
     * was last set and gets null if binding has not finished.
     */
    var printService: SunmiPrinterService? = null
        private set
    companion object {
        private val TAG = SunmiPrinter::class.java.name
    }

    init {
        NABLog.d(TAG,"Initializing Sunmi Printer Service")
        // Exceptions thrown while binding are only logged by this handler, so printService simply
        // stays null.
        ApplicationScope.launch(dispatchers.io + CoroutineExceptionHandler{ _, throwable ->
            NABLog.e(TAG, "Print Service Bind Failed", throwable)
        }) {
            InnerPrinterManager.getInstance().bindService(context, object : InnerPrinterCallback() {
                override fun onConnected(service: SunmiPrinterService) {
                    NABLog.d(TAG,"Printer service connected: $service")
                    printService = service
                }

                override fun onDisconnected() {
                    printService = null
                }
            })
        }
    }
}
