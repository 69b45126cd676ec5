/*
 * Prints receipt bitmaps on the Sunmi built-in printer through the service held by the injected
 * SunmiPrinter. printReceipt wraps its arguments in a PrintRequest and calls print. For each copy,
 * print initialises the printer, starts the bitmap print once init succeeds, and turns the
 * callbacks into one Boolean through a callbackFlow. isConnected always reports the printer online
 * without querying it, and openCashDrawer always returns false.
 */
package com.jalrorex.printer.sunmi

import android.graphics.Bitmap
import com.jalrorex.api.model.Printer
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.interfaces.PrintCommandBuilder
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.pos.POSPrinterHandler
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.firstOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SunmiPrinterAction: IPrinterAction, KoinComponent {
    /**
     * Both fields are resolved from Koin at construction, so SunmiPrinter and CoroutineDispatchers
     * must be registered before this class is created.
     */
    private val printer: SunmiPrinter = get()
    private val dispatchers: CoroutineDispatchers = get()
    override fun isConnected(
        printer: Printer,
        printerHandler: POSPrinterHandler,
        listener: OnPrinterChangedListener?
    ): Boolean {
        // Sets the status and returns true without asking the device, and registers this action on
        // the given printer.
        printer.status = PrinterStatusCode.ONLINE
        printer.setPrinterAction(this@SunmiPrinterAction)
        return true
    }

    override fun print(printRequest: PrintRequest): Boolean {
        // Returns false without printing if the request has no bitmap, or if the service has not
        // bound yet or has disconnected.
        val bitmap = printRequest.receiptBitmap ?: return false
        val service = printer.printService ?: return false
        // runBlocking makes print() synchronous: the caller's thread waits until each copy's first
        // result arrives from its callback flow.
        return runBlocking(dispatchers.compute) {
            withContext(dispatchers.io) {
                // Each copy is printed as its own job, one after another; printing stops at the
                // first copy that fails.
                (0 until printRequest.copies).all {
                    // firstOrNull cancels collection after the first value, which closes this
                    // producer and runs awaitClose; if the flow ends with no value, the copy
                    // counts as failed.
                    callbackFlow {
                        service.printerInit(object : InnerResultCallback() {
                            // This flag is created once per copy and shared by both success
                            // callbacks below.
                            private val printStarted = AtomicBoolean(false)

                            override fun onPrintResult(code: Int, msg: String?) {
                                NABLog.d(TAG,"Init onPrintResult: $code msg=$msg")
                                // Init can succeed via onPrintResult with code 0 or via onRunResult;
                                // both may fire, but the bitmap print is started only once and only
                                // the first result sent is used.
                                if (code == 0) {
                                    if (printStarted.compareAndSet(false, true)) {
                                        printBitmapToChannel(service, bitmap, this@callbackFlow)
                                    }
                                } else {
                                    // A failed init sends false directly, so the bitmap is never
                                    // printed for this copy.
                                    trySend(false)
                                }
                            }

                            // Init exceptions log and report failure, so the caller stops waiting.
                            override fun onRaiseException(code: Int, msg: String?) {
                                NABLog.d(TAG,"Init onRaiseException: $code msg=$msg")
                                trySend(false)
                            }

                            override fun onRunResult(isSuccess: Boolean) {
                                NABLog.d(TAG,"Init onRunResult: $isSuccess")
                                if (isSuccess) {
                                    if (printStarted.compareAndSet(false, true)) {
                                        printBitmapToChannel(service, bitmap, this@callbackFlow)
                                    }
                                } else {
                                    trySend(false)
                                }
                            }

                            override fun onReturnString(result: String?) {
                                NABLog.d(TAG,"Init onReturnString: $result")
                            }
                        })
                        // Keeps the producer open until the first result is read, then feeds paper
                        // after every copy, whether it succeeded or failed.
                        awaitClose { feedPaper(service) }
                    }.firstOrNull() ?: false
                }
            }
        }
    }

    override fun printCommandBuilder(): PrintCommandBuilder {
        return super.printCommandBuilder()
    }

    override fun printReceipt(
        printer: Printer,
        receiptBitmap: Bitmap,
        forceNativePrint: Boolean,
        repetitionCount: Int
    ): Boolean {
        // repetitionCount becomes the number of copies in the request, so its handling of 0 and
        // failures follows print.
        return print(PrintRequest(receiptBitmap, repetitionCount, printer))
    }

    override fun refreshStatus(printer: Printer) {
        super.refreshStatus(printer)
    }

    override fun useNativeCommands(): Boolean {
        return super.useNativeCommands()
    }

    override fun openCashDrawer(printer: Printer): Boolean {
        return false
    }

    /**
     * Prints three newlines with no result callback, to push the printed receipt out past the
     * cutter.
     */
    private fun feedPaper(service: SunmiPrinterService){
        service.printText("\n\n\n", null)
    }

    /**
     * Both onPrintResult and onRunResult may send a value here; only the first one reaches the
     * collector, and later trySend calls after the flow closes just fail silently.
     */
    private fun printBitmapToChannel(
        service: SunmiPrinterService, bitmap: Bitmap, h: ProducerScope<Boolean>
    ) {
        service.printBitmap(bitmap, object : InnerResultCallback() {
            override fun onPrintResult(code: Int, msg: String?) {
                // Only code 0 counts as success; any other code sends false.
                h.trySend(code == 0)
            }

            override fun onRaiseException(code: Int, msg: String?) {
                NABLog.e(TAG, "Print Error: $msg")
                h.trySend(false)
            }

            override fun onRunResult(isSuccess: Boolean) {
                h.trySend(isSuccess)
            }

            override fun onReturnString(result: String?) {}
        })
    }

    companion object {
        private val TAG = SunmiPrinterAction::class.java.name
    }
}
