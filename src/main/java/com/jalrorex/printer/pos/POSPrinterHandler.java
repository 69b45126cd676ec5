/*
 * Bridges a printer connection's status messages to the shared Printer model and sends receipts
 * and cash-drawer commands through the PrinterInstance stored on that Printer. handleMessage maps
 * three message codes to a PrinterStatusCode and then notifies the listener set through
 * setPrinterRefreshListener, if there is one. print sends a bitmap once per copy, whole over
 * Bluetooth and in slices of up to 100 rows over USB. It cuts the paper only when the response
 * code shows that the copy went through.
 */
package com.jalrorex.printer.pos;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrorex.api.model.Printer;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.device.PrinterConnectionType;
import com.jalrorex.domain.device.PrinterStatusCode;
import com.jalrorex.printer.core.PrinterInstance;
import com.jalrorex.printer.listeners.OnPrinterChangedListener;
import com.jalrorex.printer.pos.util.Utils;

import java.util.ArrayDeque;
import java.util.Queue;

public class POSPrinterHandler extends Handler {
    public static final String TAG = "POSPrinterHandler";
    /**
     * Shared with the caller, so status changes made here are seen by everyone holding the same
     * Printer.
     */
    protected Printer mPrinter;
    private OnPrinterChangedListener listener;

    public POSPrinterHandler(Printer printer) {
        mPrinter = printer;
    }

    public POSPrinterHandler(Looper looper, Printer printer) {
        super(looper);
        mPrinter = printer;
    }

    @Override
    public void handleMessage(Message msg) {
        // 101 maps to ONLINE, 102 to EXCEPTION and 103 to UNKNOWN. Any other code leaves the
        // status unchanged but still notifies the listener.
        switch (msg.what) {
            case 102:
                mPrinter.setStatus(PrinterStatusCode.EXCEPTION);
                NABLog.d(TAG, "Printer handleMessage status " + msg.what + " EXCEPTION");
                break;
            case 101:
                mPrinter.setStatus(PrinterStatusCode.ONLINE);
                NABLog.d(TAG, "Printer handleMessage status " + msg.what + " ONLINE");
                break;
            case 103:
                mPrinter.setStatus(PrinterStatusCode.UNKNOWN);
                NABLog.d(TAG, "Printer handleMessage status " + msg.what + " UNKNOWN");
                break;
            default:
        }
        if (listener != null) {
            listener.onUpdate(mPrinter);
        }
    }

    public void openCashDrawer() {
        // Does nothing when no instance has been set on the printer.
        if (mPrinter.getPrinterInstance() != null) mPrinter.getPrinterInstance().openCashbox(true, true);
    }

    public boolean print(Bitmap bitmap, int numberOfPrints) {
        NABLog.d(TAG, "print");
        PrinterInstance printerInstance = mPrinter.getPrinterInstance();
        // result stays -1 when there is no instance, no bitmap, zero copies, an unhandled
        // connection type or an exception, so print returns false in those cases.
        int result = -1;
        int responseCode = -1;
        int DRAFT_EXPECTED_RESPONSE_CODE = 0;
        if (printerInstance != null && bitmap != null) {
            try {
                switch (mPrinter.getConnectionType()) {
                    case BLUETOOTH: {
                        for (int i = 0; i < numberOfPrints; i++) {
                            responseCode = mPrinter.getPrinterInstance().printImage(bitmap);
                            // Bluetooth treats 0 as success, and only then is the paper cut after
                            // that copy.
                            if (responseCode == 0) mPrinter.getPrinterInstance().cutPaper();
                        }
                        result = responseCode;
                        break;
                    }
                    case USB: {
                        for (int i = 0; i < numberOfPrints; i++) {
                            // expected byte count of the last slice, reset for every copy
                            DRAFT_EXPECTED_RESPONSE_CODE = 0;
                            Queue<Bitmap> bitList = new ArrayDeque<Bitmap>();

                            // split the image into slices of at most 100 rows
                            int heightA = bitmap.getHeight();
                            int widthA = bitmap.getWidth();
                            int startPositionA = 0;
                            int readLineA = 100;
                            int extra = heightA - startPositionA;
                            if (readLineA < extra) {
                                extra = readLineA;
                            }
                            while (startPositionA < heightA) {
                                // Example: a 250-row image becomes slices of rows 0–99, 100–199
                                // and 200–249, with the last slice taking whatever rows remain.
                                Bitmap imageA = Bitmap.createBitmap(bitmap, 0, startPositionA, widthA, extra);
                                bitList.add(imageA);
                                startPositionA = startPositionA + extra;
                                extra = heightA - startPositionA;
                                if (readLineA + startPositionA < heightA) {
                                    extra = readLineA;
                                }
                            }
                            while (!bitList.isEmpty()) {
                                Bitmap image = bitList.poll();
                                responseCode = mPrinter.getPrinterInstance().printImage(image);
                                NABLog.d(TAG, "print responseCode " + responseCode);
                                // For the final slice, the expected response is the byte length
                                // Utils builds for it, (4 + width/8) × rows. A 384-wide, 50-row
                                // slice gives 52 × 50 = 2600.
                                if (bitList.size() == 0) {
                                    DRAFT_EXPECTED_RESPONSE_CODE = Utils.bitmap2PrinterBytes(image, 0).length;
                                }
                            }
                            // Over USB a copy counts as printed when the last slice's response
                            // equals that length, and only then is the paper cut.
                            if (DRAFT_EXPECTED_RESPONSE_CODE == responseCode) mPrinter.getPrinterInstance().cutPaper();
                        }
                        result = responseCode;
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                NABLog.e(TAG, "print failed responseCode " + responseCode, e);
            }
        }
        // Success reflects only the last copy: a response of 0 on either connection, or over USB
        // the expected byte count of the last slice.
        return result == 0 || (mPrinter.getConnectionType() == PrinterConnectionType.USB && (DRAFT_EXPECTED_RESPONSE_CODE == result));
    }

    public void setPrinterRefreshListener(OnPrinterChangedListener listener) {
        this.listener = listener;
    }
}
