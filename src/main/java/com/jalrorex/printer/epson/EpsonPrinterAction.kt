/*
 * Drives Epson ePOS2 printers for the printer layer. Every operation opens a fresh SDK connection
 * through connect, which replaces the printer field, and cleanup goes through endTransaction and
 * disconnect. isConnected checks readiness, updates the app's printer model and disconnects at
 * once. printReceipt queues one image, feed and cut per copy, sends them inside a transaction and
 * blocks its caller while the outcome arrives on onPtrReceive. That callback updates the shared
 * printing flag and, off its own thread, ends the transaction and disconnects the instance that
 * reported.
 */
package com.jalrorex.printer.epson

import android.content.Context
import android.graphics.Bitmap
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.domain.device.PrinterBrand
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.interfaces.PrintCommandBuilder
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.pos.POSPrinterHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class EpsonPrinterAction(private val context: Context) : IPrinterAction, ReceiveListener {

    /**
     * Used only for the io dispatcher that runs cleanup after onPtrReceive.
     */
    private val dispatchers: CoroutineDispatchers = AppRunningModeScope.get(CoroutineDispatchers::class.java)

    /**
     * Outcome flag returned by printReceipt; written both by printReceipt and by onPtrReceive.
     */
    private var printing = false

    /**
     * Current SDK instance: set by connect and set back to null by disconnect.
     */
    private var printer: Printer? = null

    override fun print(request: PrintRequest): Boolean {

        // Delegates to the interface default, as do refreshStatus, printCommandBuilder and
        // useNativeCommands.
        return super.print(request)

    }

    override fun isConnected(printer: com.jalrorex.api.model.Printer, printerHandler: POSPrinterHandler, listener: OnPrinterChangedListener?): Boolean {
        // If connecting throws, connect has already nulled the field, so the block below is
        // skipped: the result is false and the model's brand and status are left untouched.
        connect(printer)

        var ready = false

        this.printer?.let {
            val status = it.status
            ready = isPrinterReady(status)
            if (ready) {
                printer.brand = PrinterBrand.EPSON
                printer.status = PrinterStatusCode.ONLINE
                printer.setPrinterAction(this)
            } else {
                printer.status = PrinterStatusCode.UNKNOWN
            }

            NABLog.d(TAG, "isConnected $ready")
        }

        // The connection is only for this check and is never held open afterwards.
        disconnect()

        return ready
    }

    override fun refreshStatus(printer: com.jalrorex.api.model.Printer) {
        super.refreshStatus(printer)
    }

    override fun printCommandBuilder(): PrintCommandBuilder = super.printCommandBuilder()

    override fun useNativeCommands(): Boolean = super.useNativeCommands()

    override fun printReceipt(
        printer: com.jalrorex.api.model.Printer,
        receiptBitmap: Bitmap,
        flag: Boolean,
        copies: Int
    ): Boolean {
        NABLog.d(TAG, "printReceipt")

        // Reset first so that a failed connect or a printer that is not ready returns false
        // instead of the previous job's result.
        printing = false

        connect(printer)

        runBlocking {

            // A null field here means connect failed, so the result stays false.
            val epsonPrinter = this@EpsonPrinterAction.printer ?: return@runBlocking

            // Nothing is sent to a printer that is not ready, so no result will arrive to close the
            // connection: it is closed here.
            if( !isPrinterReady( epsonPrinter.status ) ) {
                disconnect()
                return@runBlocking
            }

            try {

                // With copies of 0 or less nothing is queued, but an empty transaction is still
                // begun and sent. With copies = 2 the buffer holds image, feed, cut, image, feed,
                // cut.
                for (i in 0 until copies) {

                    // x, y, width, height, color, mode, halftone, brightness, compress
                    epsonPrinter.addImage(
                        receiptBitmap, 0, 0,
                        receiptBitmap.width,
                        receiptBitmap.height,
                        1,
                        0,
                        0,
                        -2.0,
                        2
                    )

                    epsonPrinter.addFeedLine(2)
                    epsonPrinter.addCut(1)

                }

                // The transaction is closed in onPtrReceive once the printer reports back, or in
                // the catch below if sending fails.
                epsonPrinter.beginTransaction()

                epsonPrinter.sendData(-2)

                printing = true

                // Blocks the calling thread for three seconds. If onPtrReceive runs during this
                // wait, its flag value is the one returned.
                delay(PRINT_DELAY_MS.toLong())

            } catch (e: Exception) {
                NABLog.d(TAG, "Printing Error $e ${describeException(e)}")

                // No result will arrive to close the job, so it is closed here.
                endTransaction(epsonPrinter)
                // The local instance is passed, so the field is cleared only if no later connect
                // has replaced it.
                disconnect(epsonPrinter)
            }
        }

        return printing

    }

    /**
     * Sends nothing to the printer and always reports failure.
     */
    override fun openCashDrawer(printer: com.jalrorex.api.model.Printer): Boolean {
        NABLog.d(TAG, "openCashDrawer")
        return false
    }

    override fun onPtrReceive(
        printer: Printer,
        statusCode: Int,
        printerStatusInfo: PrinterStatusInfo,
        text: String?
    ) {
        NABLog.d(TAG, "onPtrReceive $statusCode ${getStatusCodeText(statusCode)}")

        // 0 = PRINT_SUCCESS, 13 = PRINTING
        printing = statusCode == 0 || statusCode == 13

        // Cleanup runs off the callback thread and waits another PRINT_DELAY_MS before
        // disconnecting, so the printer stays connected about three seconds after the result
        // arrives. It ends the job of the printer that reported, not one a later job connected.
        CoroutineScope(dispatchers.io).launch {
            endTransaction(printer)

            delay(PRINT_DELAY_MS.toLong())

            disconnect(printer)
        }

    }

    private fun connect(printer: com.jalrorex.api.model.Printer) {

        NABLog.d(TAG, "connect")

        try {
            // A new SDK object replaces the field on each call.
            this.printer = Printer(12, 0, context)

            // The listener is attached before connecting, so job results reach onPtrReceive.
            this.printer?.setReceiveEventListener(this)

            // BLUETOOTH targets use "BT:" plus the MAC address; every other connection type uses
            // "TCP:" plus the IP address.
            when (printer.connectionType) {
                PrinterConnectionType.BLUETOOTH -> {
                    this.printer?.connect(
                        "BT:" + printer.macAddress,
                        CONNECT_TIMEOUT_MS
                    )
                }
                else -> {
                    this.printer?.connect(
                        "TCP:" + printer.ipAddress,
                        CONNECT_TIMEOUT_MS
                    )
                }
            }

        } catch (e: Exception) {
            NABLog.d(TAG, "connect error $e ${describeException(e)}")

            disconnect()
        }

    }

    /**
     * An Epos2Exception from disconnect is only logged. The command buffer is still cleared and
     * this object is detached as the instance's listener.
     */
    private fun disconnect(epsonPrinter: Printer? = printer) {

        NABLog.d(TAG, "disconnect")

        // Safe to call repeatedly without an argument: after the first call printer is null and
        // this is a no-op. Only the field's own printer is forgotten.
        epsonPrinter?.let {

            try {
                it.disconnect()
            } catch (e: Epos2Exception) {
                NABLog.d(TAG, "End transaction Error $e ${describeException(e)}")
            }

            it.clearCommandBuffer()
            it.setReceiveEventListener(null)

            if (printer === it) printer = null
        }
    }

    /**
     * Accepts null. An Epos2Exception is logged and swallowed, while other exceptions propagate.
     */
    private fun endTransaction(epsonPrinter: Printer?) {

        NABLog.d(TAG, "endTransaction")

        epsonPrinter?.let {
            try {
                it.endTransaction()
            } catch (e: Epos2Exception) {
                NABLog.d(TAG, "End transaction Error $e ${describeException(e)}")
            }
        }
    }

    /**
     * For an Epos2Exception, its errorStatus is mapped to a name (for example, 3 gives
     * "ERR_TIMEOUT"); any other exception falls back to toString.
     */
    private fun describeException(e: Exception): String {
        val exception = e as? Epos2Exception
            ?: return e.toString()

        return getEpsonExceptionText(exception.errorStatus)
    }

    private fun isPrinterReady(printerStatusInfo: PrinterStatusInfo?): Boolean {
        var ready = false
        if (printerStatusInfo != null) {
            // Ready only when both fields equal 1, which makes the nonzero test redundant. For
            // example, connection = 1 and online = 0 gives false, and a null status gives false.
            if (printerStatusInfo.connection != 0 && printerStatusInfo.online != 0) {
                ready =
                    printerStatusInfo.connection == 1 && printerStatusInfo.online == 1
            }
        }

        NABLog.d(TAG, "isPrinterReady $ready")

        return ready
    }

    companion object {
        private val TAG = EpsonPrinterAction::class.java.simpleName

        /**
         * Applied to both Bluetooth and TCP connects.
         */
        private const val CONNECT_TIMEOUT_MS = 4000

        /**
         * Used twice: once for the wait inside printReceipt and once for the delay before
         * disconnecting in onPtrReceive.
         */
        private const val PRINT_DELAY_MS = 3000

        /**
         * Codes 1 to 15 map to names and any other code falls back to its decimal text. For 255
         * the else branch first yields "255", which the check after the when replaces with
         * "ERR_FAILURE".
         */
        fun getEpsonExceptionText(stateErrCode: Int): String {
            var text: String

            text = when (stateErrCode) {
                1 -> "ERR_PARAM"
                2 -> "ERR_CONNECT"
                3 -> "ERR_TIMEOUT"
                4 -> "ERR_MEMORY"
                5 -> "ERR_ILLEGAL"
                6 -> "ERR_PROCESSING"
                7 -> "ERR_NOT_FOUND"
                8 -> "ERR_IN_USE"
                9 -> "ERR_TYPE_INVALID"
                10 -> "ERR_DISCONNECT"
                11 -> "ERR_ALREADY_OPENED"
                12 -> "ERR_ALREADY_USED"
                13 -> "ERR_BOX_COUNT_OVER"
                14 -> "ERR_BOX_CLIENT_OVER"
                15 -> "ERR_UNSUPPORTED"

                else -> stateErrCode.toString()
            }

            if( stateErrCode == 255 ) text = "ERR_FAILURE"

            return text
        }

        /**
         * There is no entry for 11, so 11 comes back as "11". As in getEpsonExceptionText, 255 is
         * renamed to "ERR_FAILURE" after the when.
         */
        fun getStatusCodeText(resultCode: Int): String {
            var text: String

            text = when (resultCode) {
                0 -> "PRINT_SUCCESS"
                1 -> "ERR_TIMEOUT"
                2 -> "ERR_NOT_FOUND"
                3 -> "ERR_AUTORECOVER"
                4 -> "ERR_COVER_OPEN"
                5 -> "ERR_CUTTER"
                6 -> "ERR_MECHANICAL"
                7 -> "ERR_EMPTY"
                8 -> "ERR_UNRECOVERABLE"
                9 -> "ERR_SYSTEM"
                10 -> "ERR_PORT"
                12 -> "ERR_JOB_NOT_FOUND"
                13 -> "PRINTING"
                14 -> "ERR_SPOOLER"
                15 -> "ERR_BATTERY_LOW"
                16 -> "ERR_TOO_MANY_REQUESTS"
                17 -> "ERR_REQUEST_ENTITY_TOO_LARGE"

                else -> resultCode.toString()
            }

            if( resultCode == 255 ) text = "ERR_FAILURE"

            return text
        }
    }
}
