/*
 * Drives Star printers over Bluetooth or TCP ports opened with StarIOPort. It probes printer
 * status, opens the cash drawer, sends raw command bytes and prints receipt bitmaps. Each
 * operation opens a port, writes bytes and then passes the port to disconnect, which releases it
 * on an IO coroutine unless the printer is an mPOP. printReceipt delays that release on the main
 * looper and records the delay in disconnectPending and pendingDisconnectPort, which disconnect
 * also resets. Status probes write their results back onto the Printer object: brand, type,
 * status, names and selection.
 */
package com.jalrorex.printer.star

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import app.printer.checkPrinter
import com.jalrorex.api.model.Printer
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.PrinterBrand
import com.jalrorex.domain.device.PrinterConnectionType
import com.jalrorex.domain.device.PrinterStatusCode
import com.jalrorex.domain.device.PrinterType
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paymentengine.R
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.interfaces.IPrinterAction
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.interfaces.PrintCommandBuilder
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.pos.POSPrinterHandler
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent.inject

/**
 * Uses the Context to open Bluetooth ports and to read string resources; the dispatchers and
 * printer API are injected lazily through Koin on first use.
 */
class StarPrinterAction(private val mContext: Context) : IPrinterAction {
    companion object {
        /**
         * Pause after each copy is written, so with copies = 3 a receipt job blocks for about 9
         * seconds on top of the write time.
         */
        private const val SLEEP_MS = 3000
        /**
         * Wait before a port used by printReceipt is released.
         */
        private const val DISCONNECT_DELAY_MS = 1000
        /**
         * Timeout passed to every StarIOPort.getPort call in this class.
         */
        private const val PORT_TIMEOUT_MS = 5000
        /**
         * Bytes written by openCashDrawer, and by printReceipt before the receipt when a drawer
         * kick is requested.
         */
        private val CASH_DRAWER_COMMAND = byteArrayOf(0x07)

        private val TAG = StarPrinterAction::class.java.simpleName
    }

    private val dispatchers by inject<CoroutineDispatchers>(CoroutineDispatchers::class.java)
    /**
     * Only openCashDrawer assigns this field, and the value stays set between calls; it is
     * lateinit, so openCashDrawer's finally block checks isInitialized first.
     */
    private lateinit var port: StarIOPort
    /**
     * Set to true when printReceipt schedules a delayed release; every disconnect call clears it
     * first, even a call that releases nothing.
     */
    private var disconnectPending = false
    /**
     * The port behind the most recent delayed release, compared by identity in printReceipt so the
     * same port is not queued twice.
     */
    private var pendingDisconnectPort: StarIOPort? = null

    private val printerApi by inject<IPrinterApi>(IPrinterApi::class.java)

    /**
     * Builds "BT:" plus the MAC address with settings "f;" and the context, or "TCP:" plus the IP
     * address for every non-Bluetooth type. Returns null when the matching address is null or
     * blank, or when getPort throws; the exception is logged, not rethrown.
     */
    private fun openPort(printer: Printer): StarIOPort? {
        try {
            NABLog.d(TAG, "connect")
            if (printer.connectionType == PrinterConnectionType.BLUETOOTH) {
                if (!printer.macAddress.isNullOrBlank()) {
                    return StarIOPort.getPort(
                        "BT:" + printer.macAddress,
                        "f;",
                        PORT_TIMEOUT_MS,
                        mContext
                    )
                }
            } else {
                if (!printer.ipAddress.isNullOrBlank()) {
                    return StarIOPort.getPort("TCP:" + printer.ipAddress, "", PORT_TIMEOUT_MS)
                }
            }
            return null
        } catch (e: StarIOPortException) {
            NABLog.e(TAG, "ERRORStartIOPort", e)
            return null
        }
    }

    /**
     * Returns before the port is actually released, because the release runs later on
     * ApplicationScope with the IO dispatcher. Callers are therefore never blocked, but they
     * cannot tell whether the release failed.
     */
    @VisibleForTesting
    fun disconnect(printer: Printer?, port: StarIOPort?) {
        disconnectPending = false
        if (port == null || printer == null) {
            return
        }
        if (printer.isStarMPopPrinter) {
            // mPOP ports are kept open
            return
        }

        NABLog.d(TAG, "disconnect $printer")
        // Catches release exceptions and only logs them, so they do not propagate through the
        // application scope.
        val handler = CoroutineExceptionHandler() { _, throwable ->
            NABLog.e(TAG, "couldn't disconnect printer", throwable)
        }
        ApplicationScope.launch(context = dispatchers.io + handler) {
            StarIOPort.releasePort(port)
        }
    }

    /**
     * Delegates to checkPrinter, passing this action together with the printer.
     */
    override fun refreshStatus(printer: Printer) {
        checkPrinter(this, printer)
    }

    /**
     * Returns true only when a port opens and its status can be read, and only in that case does
     * it mutate the printer. Example: a LAN kitchen printer typed MAIN with alias "Bar" becomes
     * KITCHEN with alias "<kitchen_printer string> Bar". The contains checks stop a repeated probe
     * from adding the prefix twice, and empty names stay empty.
     */
    override fun isConnected(
        printer: Printer,
        printerHandler: POSPrinterHandler,
        listener: OnPrinterChangedListener?
    ): Boolean {
        NABLog.d(TAG, "isConnected $printer")
        var port: StarIOPort? = null
        try {
            port = openPort(printer)
            if (port != null) {
                // openPort already catches its own exceptions, so a StarIOPortException reaching
                // the catch below comes from this status read.
                val printerStatus = port.retreiveStatus()
                printer.brand = PrinterBrand.STAR
                printer.setPrinterAction(this)
                if (printer.isStarLANKitchenPrinter && printer.printerType == PrinterType.MAIN) {
                    printer.printerType = PrinterType.KITCHEN
                    if (printer.providedName.isNotEmpty() && !printer.providedName.contains(
                            mContext.getString(R.string.kitchen_printer)
                        )
                    ) {
                        printer.providedName =
                            mContext.getString(R.string.kitchen_printer) + " " + printer.providedName
                    }
                    if (printer.alias.isNotEmpty() && !printer.alias.contains(
                            mContext.getString(R.string.kitchen_printer)
                        )
                    ) {
                        printer.alias =
                            mContext.getString(R.string.kitchen_printer) + " " + printer.alias
                    }
                }
                // For an offline printer, cover open takes priority over paper empty, and anything
                // else becomes UNKNOWN.
                if (printerStatus.offline) {
                    if (printerStatus.coverOpen)
                        printer.status = PrinterStatusCode.COVER_OPEN
                    else if (printerStatus.receiptPaperEmpty)
                        printer.status = PrinterStatusCode.NO_PAPER
                    else
                        printer.status = PrinterStatusCode.UNKNOWN
                } else {
                    printer.status = PrinterStatusCode.ONLINE
                    if (printer.connectionType == PrinterConnectionType.BLUETOOTH) {
                        // Matches the MAC address case-insensitively against the default Bluetooth
                        // printer; this branch only sets isSelected to true and never clears it.
                        val defaultPrinter = printerApi.defaultBluetoothPrinter
                        if (defaultPrinter != null && printer.macAddress.equals(
                                defaultPrinter.macAddress,
                                true
                            )
                        )
                            printer.isSelected = true
                    }
                }
                NABLog.d(TAG, "It's a Star Printer $printer")
                disconnect(printer, port)
                return true
            }
            // Reached when openPort returned null, from a missing address or a failed open; the
            // printer is left untouched.
            return false
        } catch (e: StarIOPortException) {
            NABLog.e(TAG, "Not a star printer $printer", e)
            // disconnect ignores a null port, so this call is harmless if the failure happened
            // before a port was assigned.
            disconnect(printer, port)
            return false
        }
    }

    /**
     * Calls getPort directly, without openPort's blank-address checks and with empty settings and
     * no context for Bluetooth. Returns true once the drawer bytes are written, and the finally
     * block then releases the port through disconnect.
     */
    override fun openCashDrawer(printer: Printer): Boolean {
        NABLog.d(TAG, "openCashDrawer")
        try {
            port =
                if (printer.connectionType == PrinterConnectionType.BLUETOOTH)
                    StarIOPort.getPort(
                        "BT:" + printer.macAddress,
                        "",
                        PORT_TIMEOUT_MS
                    )
                else
                    StarIOPort.getPort("TCP:" + printer.ipAddress, "", PORT_TIMEOUT_MS)

            port.writePort(CASH_DRAWER_COMMAND, 0, CASH_DRAWER_COMMAND.size)
            return true
        } catch (e: StarIOPortException) {
            NABLog.e(TAG, "openCashDrawer failed", e)
            return false
        } finally {
            // On the first call, a throwing getPort leaves the lateinit field unassigned, and
            // reading it would throw; this check prevents that.
            if (::port.isInitialized) {
                disconnect(printer, port)
            }
        }
    }

    override fun print(printRequest: PrintRequest): Boolean {
        // Raw command data takes priority over the bitmap; false is returned if the port
        // failed to open or the write threw.
        if (printRequest.commandData != null) {
            printRequest.printer?.let { printer ->
                try {
                    val port = openPort(printer)
                    if (port != null) {
                        val commands = printRequest.commandData!!
                        // The write is bracketed by a checked block; an error raised inside the
                        // block surfaces as StarIOPortException and makes the method return false.
                        port.beginCheckedBlock()
                        port.writePort(commands, 0, commands.size)
                        port.endCheckedBlock()
                        // Unlike printReceipt, this path releases the port straight away, with no
                        // delay.
                        disconnect(printer, port)
                    } else {
                        return false
                    }
                } catch (e: StarIOPortException) {
                    NABLog.e(TAG, "print Commands Error", e)
                    return false
                }
            }
            return true
        }

        // The bitmap path needs both a printer and a receipt bitmap; without either, the method
        // returns false.
        printRequest.printer?.let { printer ->
            printRequest.receiptBitmap?.let {
                return printReceipt(
                    printer,
                    it,
                    printRequest.openCashDrawer,
                    printRequest.copies
                )
            }
        }
        return false
    }

    override fun printCommandBuilder(): PrintCommandBuilder {
        // Returns a new StarReceiptCommandBuilder on every call.
        return StarReceiptCommandBuilder()
    }

    override fun useNativeCommands(): Boolean {
        return true
    }

    /**
     * Prints the receipt bitmap on Star mPOP, LAN kitchen and raster printers.
     */
    override fun printReceipt(
        printer: Printer,
        receiptBitmap: Bitmap,
        openCashDrawer: Boolean,
        copies: Int
    ): Boolean {
        // runBlocking on the IO dispatcher blocks the calling thread until every copy, including
        // the sleeps, has been written, and returns the block's Boolean.
        return runBlocking(context = dispatchers.io) {
            NABLog.d(TAG, "printReceipt")
            var portCloseAfterPrint: StarIOPort? = null
            fun disconnectAfterPrint(port: StarIOPort?) {
                // The flag and pending port keep the same port from being queued twice while a
                // delayed disconnect is pending; a different port still gets its own release.
                if (port != null && (disconnectPending.not() || port !== pendingDisconnectPort)) {
                    disconnectPending = true
                    pendingDisconnectPort = port
                    // Example: the first print schedules the release of port A for 1000 ms later.
                    // A second print that gets the same A object before then is skipped, while a
                    // different port B is also scheduled and becomes pendingDisconnectPort. When
                    // the delayed disconnect runs, it clears the flag.
                    Handler(Looper.getMainLooper()).postDelayed({
                        disconnect(printer, port)
                    }, DISCONNECT_DELAY_MS.toLong())
                }
            }

            try {
                val port = openPort(printer)
                // kept for the delayed disconnect
                portCloseAfterPrint = port
                if (port != null) {
                    // Sent once per job, before any receipt data, whatever the copy count.
                    if (openCashDrawer)
                        port.writePort(CASH_DRAWER_COMMAND, 0, CASH_DRAWER_COMMAND.size)

                    // The mPOP check comes first, so a printer that is both mPOP and LAN kitchen
                    // takes the mPOP branch.
                    when {
                        printer.isStarMPopPrinter -> {
                            val starBitmapMPop = StarBitmap(receiptBitmap, false, printer.receiptWidth)
                            val imageDataMPop = starBitmapMPop.getImageRasterDataForPrinting_graphic(false)
                            // (0 until copies).count() equals copies when copies is positive and 0
                            // otherwise. So copies = 2 writes twice, while copies = 0 writes
                            // nothing but still returns true.
                            repeat((0 until copies).count()) {
                                port.writePort(imageDataMPop, 0, imageDataMPop.size)
                                // A fixed three-byte sequence written after each copy's image
                                // data.
                                port.writePort(byteArrayOf(0x1b, 0x64, 0x02), 0, 3)
                                try {
                                    Thread.sleep(SLEEP_MS.toLong())
                                } catch (e: InterruptedException) {
                                    NABLog.e(e)
                                }
                            }
                        }
                        printer.isStarLANKitchenPrinter -> {
                            // The command bytes are built once, with the bitmap at a fixed width
                            // of 210 instead of receiptWidth, followed by a partial cut with feed;
                            // the same bytes are rewritten for each copy.
                            val builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarDotImpact)
                            builder.beginDocument()
                            builder.appendBitmap(receiptBitmap, false, 210, true)
                            builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
                            builder.endDocument()
                            val bitmap = builder.commands

                            repeat((0 until copies).count()) {
                                port.writePort(bitmap, 0, bitmap.size)
                                try {
                                    Thread.sleep(SLEEP_MS.toLong())
                                } catch (e: InterruptedException) {
                                    NABLog.e(e)
                                }
                            }
                        }
                        else -> {
                            // The begin and end commands and the image data are built once. The
                            // begin, image and end bytes are then written for each copy, so every
                            // copy is a complete document ending in a feed and full cut.
                            val documentCommand = RasterDocument(
                                    RasterDocument.RasterSpeed.MEDIUM,
                                    RasterDocument.RasterPageEndMode.FeedAndFullCut,
                                    RasterDocument.RasterPageEndMode.FeedAndFullCut,
                                    RasterDocument.RasterTopMargin.STANDARD,
                                    0, 0, 0
                            ).beginDocumentCommandData()

                            val starBitmap = StarBitmap(receiptBitmap, printer.receiptWidth)
                            val imageData = starBitmap.imageRasterDataForPrinting
                            val endDocumentCommand = RasterDocument.endDocumentCommandData()

                            repeat((0 until copies).count()) {
                                port.writePort(documentCommand, 0, documentCommand.size)
                                port.writePort(imageData, 0, imageData.size)
                                port.writePort(endDocumentCommand, 0, endDocumentCommand.size)

                                try {
                                    Thread.sleep(SLEEP_MS.toLong())
                                } catch (e: InterruptedException) {
                                    NABLog.e(TAG, "Thread interrupted in printing", e)
                                }
                            }
                        }
                    }
                    // Reached only after every write succeeded; the false result below means
                    // openPort returned null.
                    return@runBlocking true
                }
                return@runBlocking false
            } catch (e: StarIOPortException) {
                NABLog.e(TAG, "printReceiptAsBitmap star failed", e)
                return@runBlocking  false
            } finally {
                // Runs on success and on failure alike, so whatever port was opened is always
                // scheduled for a delayed release; a null port is skipped.
                disconnectAfterPrint(portCloseAfterPrint)
            }
        }
    }
}
