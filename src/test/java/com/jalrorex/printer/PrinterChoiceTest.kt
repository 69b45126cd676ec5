package com.jalrorex.printer

import com.jalrorex.printer.interfaces.IPrinterApi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The printer the app's Koin graph hands out follows the device: a smart terminal prints on its own printer. */
@RunWith(RobolectricTestRunner::class)
class PrinterChoiceTest {

    /**
     * Resolved when it is called, after the test has set the model, so the device check sees that
     * model.
     */
    private fun printerApi(): IPrinterApi = KoinJavaComponent.get(IPrinterApi::class.java)

    @Test
    fun aPhoneGetsTheNonTerminalPrinter() {
        // Robolectric's default model is not a terminal.
        assertTrue(printerApi() is NonTerminalPrinterApi)
    }

    @Test
    fun aPaxA920GetsTheSmartTerminalPrinter() {
        // The model has to be set before the printer is asked for.
        ShadowBuild.setModel("A920")
        assertTrue(printerApi() is SmartTerminalPrinterApi)
    }
}
