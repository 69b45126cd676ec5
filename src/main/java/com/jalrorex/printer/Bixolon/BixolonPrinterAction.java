/*
 * Drives a Bixolon printer through the vendor BixolonPrinter SDK object for the IPrinterAction
 * interface. The SDK object and its BixolonPrinterHandler are static and are created only by the
 * first constructor call. Each later constructor repoints the shared handler at the newest
 * instance, so SDK callbacks reach whichever action was built last. isConnected and printReceipt
 * hand the Printer to the handler, call connect when it is offline, and then read
 * printer.isOnline() again. The result of printReceipt comes from a flag that the handler sets
 * through setIsPrintingSuccessful.
 */
package com.jalrorex.printer.Bixolon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import app.printer.PrinterActionKt;

import com.bixolon.printer.BixolonPrinter;
import com.jalrorex.api.model.Printer;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.device.PrinterBrand;
import com.jalrorex.domain.device.PrinterStatusCode;
import com.jalrorex.printer.PrintRequest;
import com.jalrorex.printer.interfaces.IPrinterAction;
import com.jalrorex.printer.interfaces.PrintCommandBuilder;
import com.jalrorex.printer.listeners.OnPrinterChangedListener;
import com.jalrorex.printer.pos.POSPrinterHandler;

public class BixolonPrinterAction implements IPrinterAction {
    /**
     * Pause in milliseconds after a connect request, before callers check isOnline() again.
     */
    private static final int connectDelayMillis = 3000;
    /**
     * Shared by all instances; assigned once by the first constructor and never replaced.
     */
    private static BixolonPrinter bixolonPrinter = null;
    private static BixolonPrinterHandler handler = null;
    private static final String TAG = BixolonPrinterAction.class.getSimpleName();
    /**
     * Reset to false at the start of each printReceipt; only setIsPrintingSuccessful, called from
     * the handler, can make it true.
     */
    private boolean printingSuccessful;
    private OnPrinterChangedListener printerChangedListener;

    /**
     * On the first call, creates the handler and the SDK object, both bound to the main looper.
     * Later calls reuse them, so their context argument is not passed to the SDK.
     */
    public BixolonPrinterAction(Context context)
    {
        if( handler == null ) {
            handler = new BixolonPrinterHandler(this, Looper.getMainLooper());
            bixolonPrinter = new BixolonPrinter(context, handler, Looper.getMainLooper());

            // The handler needs the SDK object so it can request status once a connection is
            // reported.
            handler.setBixolonPrinter(bixolonPrinter);
        }

        // Runs on every construction, so the handler's print-completion callback reaches the most
        // recently created action.
        handler.setPrinterAction(this);
    }

    /**
     * Only the BLUETOOTH connection type issues an SDK connect, but every path still sleeps. A
     * failure in setPrinter or connect is logged and followed by disconnect. An interrupted sleep
     * is only logged.
     */
    private void connect( Printer printer) {
        NABLog.d(TAG, "connect");

        try {
            // The handler writes status into this printer, so it must be set before SDK messages
            // arrive.
            handler.setPrinter( printer );

            switch (printer.getConnectionType()) {
                case BLUETOOTH:
                    bixolonPrinter.connect(printer.getMacAddress());
                    break;
            }

            try {
                // Blocks the calling thread for 3000 ms.
                Thread.sleep(connectDelayMillis);
            } catch (Exception e) {
                NABLog.e(e );
            }
        } catch (Exception e) {
            NABLog.d(TAG, "connect error " + e );
            disconnect();
        }
    }


    private void disconnect() {
        NABLog.d(TAG, "disconnect");

        // Does nothing while no SDK object has been created.
        if (bixolonPrinter != null )
            bixolonPrinter.disconnect();
    }

    /**
     * The handler parameter shadows the static field, which is why the field is named through the
     * class below.
     */
    @Override
    public boolean isConnected(Printer printer, POSPrinterHandler handler, OnPrinterChangedListener printerChangedListener) {
        NABLog.d(TAG, "isConnected");

        this.printerChangedListener = printerChangedListener;

        BixolonPrinterAction.handler.setPrinterRefreshListener( printerChangedListener );
        BixolonPrinterAction.handler.setPrinter( printer );

        if (!printer.isOnline())
            connect( printer );

        // Read again after any connect attempt. When it is true, the printer is tagged as a
        // Bixolon device bound to this action; otherwise its status becomes UNKNOWN.
        boolean result = printer.isOnline();
        if( result ) {
            printer.setBrand( PrinterBrand.BIXOLON );
            printer.setStatus(PrinterStatusCode.ONLINE);
            printer.setPrinterAction( this );
        } else {
            printer.setStatus(PrinterStatusCode.UNKNOWN);
        }

        return result;
    }


    @Override
    public boolean openCashDrawer( Printer printer) {
        NABLog.d(TAG, "openCashDrawer");

        boolean result = false;
        if( printer.isOnline() ) {
            handler.setPrinter(printer);

            bixolonPrinter.kickOutDrawer(0 );

            result = true;
        }

        return result;
    }


    @Override
    public boolean print(PrintRequest request) {
        return PrinterActionKt.isRequestValid( this, request );
    }


    @Override
    public PrintCommandBuilder printCommandBuilder() {
        return PrinterActionKt.createPrintCommandBuilder(this);
    }


    /**
     * Prints the bitmap `copies` times, each copy followed by a five-line feed and a cut, then
     * waits 2000 ms. A count of zero or less prints nothing. An exception aborts the remaining
     * copies and is only logged. The result is false when the printer stays offline, and otherwise
     * it is whatever the handler has set by the time the wait ends.
     */
    @Override
    public boolean printReceipt(Printer printer, Bitmap bitmap, boolean doneAfterThis, int copies) {
        NABLog.d(TAG, "printReceipt");
        // Cleared first, so a completion flag left over from an earlier job is not reported for
        // this one.
        printingSuccessful = false;

        handler.setPrinter( printer );

        if (!printer.isOnline())
            connect(printer);

        if (printer.isOnline()) {

            try {
                            for (int i = 0; i < copies ; i++ ) {
                                NABLog.d(TAG, "printBitmap");
                                bixolonPrinter.printBitmap(bitmap, 1, 0, 40, true);
                                bixolonPrinter.lineFeed(5, false);
                                bixolonPrinter.cutPaper(false);
                            }

                    // Gives the handler time to record completion before the flag is returned.
                    Thread.sleep(2000);
            } catch (Exception e) {
                NABLog.d(TAG, "Printing Error " + e);
            }
        }

        // set by the handler when the SDK reports that printing completed
        return printingSuccessful;
    }


    @Override
    public void refreshStatus( Printer printer ) {
        PrinterActionKt.checkPrinter(this, printer);
    }

    /**
     * Called by BixolonPrinterHandler when the SDK's print-completion message arrives.
     */
    public void setIsPrintingSuccessful( boolean state ) {
        this.printingSuccessful = state;
    }


    @Override
    public boolean useNativeCommands() {
        return PrinterActionKt.isPrinterReady( this );
    }

}
