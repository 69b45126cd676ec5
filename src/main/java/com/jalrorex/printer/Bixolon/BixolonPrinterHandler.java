/*
 * Receives Bixolon SDK messages on the main looper and turns them into status changes on the
 * current Printer and a print-completed flag on the owning action. The action injects the SDK
 * object, the Printer, itself and a change listener through the setters. Status is written into
 * whichever Printer was set last. Only message 1 with arg1 of 2 or 0 sets requestUpdate, so only
 * those messages notify the listener.
 */
package com.jalrorex.printer.Bixolon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bixolon.printer.BixolonPrinter;
import com.jalrorex.api.model.Printer;
import com.jalrorex.domain.device.PrinterStatusCode;
import com.jalrorex.printer.interfaces.IPrinterAction;
import com.jalrorex.printer.listeners.OnPrinterChangedListener;

import j$.util.Objects;

public class BixolonPrinterHandler extends Handler {
    private static final String TAG = "BixolonPrinterHandler";

    private Printer printer;
    private OnPrinterChangedListener refreshListener;
    private IPrinterAction printerAction;
    private BixolonPrinter bixolonPrinter;

    public BixolonPrinterHandler(IPrinterAction printerAction, Looper mainLooper) {
        super( mainLooper );

        this.printerAction = printerAction;
    }


    @Override
    public void handleMessage(@NonNull Message msg) {
        Objects.toString(msg);

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // Decides whether the listener is told about the printer at the end.
        boolean requestUpdate = false;

        // message, state and status codes as reported by the Bixolon SDK
        switch (msg.what) {
            // Requires setPrinter to have been called first: printer is dereferenced here and in
            // case 2 without a null check.
            case 1:
                switch (msg.arg1) {
                    case 2:
                            printer.setStatus(PrinterStatusCode.ONLINE);
                            if (bixolonPrinter != null) {
                                // After marking the printer online, asks the SDK for its status
                                // and switches on automatic status reporting.
                                bixolonPrinter.getStatus();
                                bixolonPrinter.automateStatusBack(true);
                            }

                        requestUpdate = true;
                        break;
                    case 0:
                            printer.setStatus(PrinterStatusCode.UNKNOWN);


                        requestUpdate = true;
                        break;
                    default:
                        break;
                }
                break;

            // Maps arg2 codes to printer states for two arg1 values; any other arg2 leaves the
            // status as it was. Example: arg1 6 with arg2 32 sets COVER_OPEN, while arg1 2 with
            // arg2 32 changes nothing.
            case 2:
                if (msg.arg1 == 2) {
                    if (msg.arg2 == 0) {
                        printer.setStatus(PrinterStatusCode.ONLINE);
                    } else if (msg.arg2 == 4) {
                        printer.setStatus(PrinterStatusCode.COVER_OPEN);
                    } else if (msg.arg2 == 96) {
                        printer.setStatus(PrinterStatusCode.NO_PAPER);
                    }
                } else if (msg.arg1 == 6) {
                    if (msg.arg2 == 0) {
                        printer.setStatus(PrinterStatusCode.ONLINE);
                    } else if (msg.arg2 == 32) {
                        printer.setStatus(PrinterStatusCode.COVER_OPEN);
                    } else if (msg.arg2 == 12) {
                        printer.setStatus(PrinterStatusCode.NO_PAPER);
                    }
                }
                break;

            case 5:
                msg.getData().getString("toast");
                break;


            // Assumes printerAction is a BixolonPrinterAction; any other IPrinterAction here
            // throws ClassCastException.
            case 8:
                ((BixolonPrinterAction)printerAction).setIsPrintingSuccessful(true );
                break;

            default:
                break;
        }

        // The listener is called only when both it and a printer are set and requestUpdate is
        // true, so status changes from message 2 are not pushed.
        if( refreshListener != null ) {
             if( printer != null && requestUpdate )
                 refreshListener.onUpdate( printer );
        }
    }


    public void setBixolonPrinter(BixolonPrinter bixolonPrinter) {
        this.bixolonPrinter = bixolonPrinter;
    }


    public void setPrinter( Printer printer ) {
        this.printer = printer;
    }

    /**
     * Repointed by each new BixolonPrinterAction, so completion goes to the latest instance.
     */
    public void setPrinterAction(IPrinterAction printerAction ) {
        this.printerAction = printerAction;
    }

    public void setPrinterRefreshListener( OnPrinterChangedListener printerChangedListener ) {
            this.refreshListener = printerChangedListener;
    }


}
