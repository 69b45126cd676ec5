/*
 * Connects to, checks and drives POS80 receipt printers reached over Bluetooth or USB, as an
 * IPrinterAction. isConnected tags the Printer with the POS brand and this action, hands the
 * listener to the given POSPrinterHandler and, when needed, creates and opens a core
 * PrinterInstance bound to that handler. The result is then read back through printer.isOnline().
 * openCashDrawer and printReceipt each build a fresh POSPrinterHandler around the printer and use
 * the PrinterInstance that isConnected stored on it. Without that instance, printing returns false
 * and the drawer command does nothing. The remaining overrides delegate to PrinterActionKt
 * helpers, passing this action as the receiver.
 */
package com.jalrorex.printer.pos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import app.printer.PrinterActionKt;

import com.android.print.sdk.PrinterInstance;
import com.jalrorex.api.model.Printer;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.device.PrinterBrand;
import com.jalrorex.domain.device.PrinterStatusCode;
import com.jalrorex.printer.PrintRequest;
import com.jalrorex.printer.interfaces.IPrinterAction;
import com.jalrorex.printer.interfaces.IPrinterApi;
import com.jalrorex.printer.interfaces.PrintCommandBuilder;
import com.jalrorex.printer.listeners.OnPrinterChangedListener;

import org.koin.java.KoinJavaComponent;

public class POSPrinterAction implements IPrinterAction {
    private static final String TAG = "POSPrinterAction";
    /**
     * Resolved from the Koin container at construction and used for the Bluetooth pairing check
     * and the USB connection check.
     */
    private final IPrinterApi printerApi;
    private final Context context;

    public POSPrinterAction(Context context) {
        this.context = context;
        printerApi = KoinJavaComponent.get(IPrinterApi.class);
    }

    @Override
    public boolean isConnected(Printer printer, POSPrinterHandler handler, OnPrinterChangedListener listener) {
        NABLog.d(TAG, "isConnected " + printer);
        try {
            // Any other printer, or an exception anywhere below such as a malformed MAC address,
            // ends in false.
            if (printer.isPOS80Printer() && (printer.isBluetoothPrinter() || printer.isUsbPrinter())) {
                printer.setBrand(PrinterBrand.POS);
                printer.setPrinterAction(this);
                handler.setPrinterRefreshListener(listener);
                NABLog.d(TAG, "It's a POS80 printer");

                switch (printer.getConnectionType()) {
                    case BLUETOOTH: {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            // BluetoothAdapter rejects addresses with lowercase hex digits, so the
                            // stored MAC is upper-cased first.
                            BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(printer.getMacAddress().toUpperCase());
                            PrinterInstance instance = printer.getPrinterInstance();
                            // A new connection is built only for a paired device whose instance is
                            // missing or reports disconnected. Otherwise an existing instance is
                            // probed with an empty write, and a result of -1 marks the printer
                            // UNKNOWN.
                            boolean needsInit = instance == null || !instance.isConnected();
                            boolean paired = printerApi.isBluetoothPrinterPaired(printer);
                            if (paired && needsInit) {
                                com.jalrorex.printer.core.PrinterInstance popPrinterInstance = new com.jalrorex.printer.core.PrinterInstance(context, mDevice, handler);
                                printer.setPrinterInstance(popPrinterInstance);
                                NABLog.d(TAG, "Initializing printerInstance");
                                // No status is set directly on this path; the 2-second pause
                                // before isOnline gives the new connection time to report through
                                // the handler.
                                popPrinterInstance.init();
                                if (!popPrinterInstance.isConnected()) {
                                    NABLog.d(TAG, "Open Connection printerInstance");
                                    popPrinterInstance.openConnection();
                                }
                                Thread.sleep(2000);
                            } else if (instance != null && instance.sendByteData(new byte[0]) == -1) {
                                printer.setStatus(PrinterStatusCode.UNKNOWN);
                            }
                        } else printer.setStatus(PrinterStatusCode.UNKNOWN);
                        // Every Bluetooth outcome is answered from the printer's stored status,
                        // not from the return values of the steps above.
                        return printer.isOnline();
                    }
                    case USB: {
                        if (printer.getUsbDevice() != null) {
                            // For USB an instance is built only once. Later calls just ask
                            // printerApi whether the device is still attached and set ONLINE or
                            // UNKNOWN accordingly.
                            if (printer.getPrinterInstance() == null) {
                                com.jalrorex.printer.core.PrinterInstance popPrinterInstance = new com.jalrorex.printer.core.PrinterInstance(context, printer.getUsbDevice(), handler);
                                printer.setPrinterInstance(popPrinterInstance);
                                NABLog.d(TAG, "Initializing printerInstance");
                                popPrinterInstance.init();
                                if (!popPrinterInstance.isConnected()) {
                                    NABLog.d(TAG, "Open Connection printerInstance");
                                    popPrinterInstance.openConnection();
                                }
                                Thread.sleep(2000);
                            } else if (printerApi.isUsbPrinterConnected(printer)) {
                                printer.setStatus(PrinterStatusCode.ONLINE);
                            } else {
                                printer.setStatus(PrinterStatusCode.UNKNOWN);
                            }
                        } else printer.setStatus(PrinterStatusCode.UNKNOWN);
                        return printer.isOnline();
                    }
                    default:
                        return false;
                }
            } else NABLog.d(TAG, "Not a POS80 printer " + printer);
        } catch (Exception e) {
            NABLog.d(TAG, "Not a POS80 printer " + printer + " " + e);
        }
        return false;
    }

    @Override
    public boolean openCashDrawer(Printer printer) {
        NABLog.d(TAG, "openCashDrawer");
        try {
            Looper looper = Looper.myLooper();
            // A Handler built without a Looper needs one on the calling thread, so one is prepared
            // for threads that lack it.
            if (looper == null) Looper.prepare();
            new POSPrinterHandler(printer).openCashDrawer();
            return true;
        } catch (Exception e) {
            NABLog.d(TAG, "openCashDrawer failed " + e);
        }
        return false;
    }

    @Override
    public boolean printReceipt(Printer printer, Bitmap bitmap, boolean openCashDrawer, int numberOfPrints) {
        NABLog.d(TAG, "printReceipt");
        try {
            Looper looper = Looper.myLooper();
            if (looper == null) Looper.prepare();
            // This handler has no refresh listener and is dropped after the call; it only reaches
            // the PrinterInstance stored on the printer.
            POSPrinterHandler posPrinterHandler = new POSPrinterHandler(printer);
            boolean success = posPrinterHandler.print(bitmap, numberOfPrints);
            // The drawer opens whether or not printing succeeded, and the drawer command does not
            // affect the returned value.
            if (openCashDrawer) posPrinterHandler.openCashDrawer();
            return success;
        } catch (Exception e) {
            NABLog.d(TAG, "printReceipt failed " + e);
        }
        return false;
    }

    @Override
    public boolean useNativeCommands() {
        return PrinterActionKt.useNativeCommands(this);
    }

    @Override
    public void refreshStatus(Printer printer) {
        PrinterActionKt.checkPrinter(this, printer);
    }

    @Override
    public boolean print(PrintRequest request) {
        // Returns the PrinterActionKt validity check on the request as the print result; this
        // method sends no bytes itself.
        return PrinterActionKt.isRequestValid(this, request);
    }

    @Override
    public PrintCommandBuilder printCommandBuilder() {
        return PrinterActionKt.createPrintCommandBuilder(this);
    }
}
