/*
 * Koin module for the scanner and printer helpers; the singleton scanner helper is built from the
 * Android context and has its scanner API destroyed before it is closed when Koin shuts it down.
 */
package com.jalrorex.di

import com.jalrorex.barcodescanner.helper.ScanHelper
import com.jalrorex.printer.PrinterFunctions
import com.jalrorex.printer.PrinterUtil
import com.jalrorex.utils.BatchPrintingUtil
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.koin.dsl.onClose

val hardwareModule = module {

    single<ScanHelper> {
        ScanHelper(androidContext())
    } onClose { helper ->
        helper?.scannerApiDestroy()
        helper?.close()
    }

    // Each request gets a new instance, but the batch printing singleton keeps the one it received
    // when it was created.
    factory<PrinterFunctions> {
        PrinterFunctions(
            generalApi = get(),
            settingsApi = get(),
            imageApi = get(),
            emvTLVParser = get()
        )
    }

    single { PrinterUtil() }

    single {
        BatchPrintingUtil(
            printerFunctions = get()
        )
    }

}
