/*
 * Prints a receipt bitmap on a BBPOS card reader that has a built-in printer.
 * prepareImageReceiptData scales the bitmap to the printer width and wraps its image command in
 * init, align, feed and peripheral on/off bytes, storing the result in receiptImageData.
 * printReceipt resets isPrintingSuccessful, builds that data, registers this action with the
 * reader, starts the print and then blocks the calling thread for a time that grows with the data
 * length. The boolean it returns is whatever the flag holds after the wait; getReceiptImageData
 * and setIsPrintingSuccessful both change it. Status, validation and command-builder calls are
 * passed to the shared PrinterActionKt helpers.
 */
package com.jalrorex.printer.bbpos;

import android.graphics.Bitmap;

import app.printer.PrinterActionKt;

import com.bbpos.bbdevice.BBDeviceController;
import com.jalrorex.api.model.Printer;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.device.PrinterBrand;
import com.jalrorex.domain.device.PrinterStatusCode;
import com.jalrorex.printer.PrintRequest;
import com.jalrorex.printer.PrinterUtil;
import com.jalrorex.printer.interfaces.IPrinterAction;
import com.jalrorex.printer.interfaces.PrintCommandBuilder;
import com.jalrorex.printer.listeners.OnPrinterChangedListener;
import com.jalrorex.printer.pos.POSPrinterHandler;
import com.jalrorex.reader.bbpos.BBPOSReader;
import com.jalrorex.reader.interfaces.IReader;

import java.io.ByteArrayOutputStream;

public class BBPOSPrinterAction implements IPrinterAction {

    private static final String LOG_TAG = "BBPOSPrinterAction";
    /**
     * Target width in printer dots; each image is scaled to exactly this width.
     */
    private static final int PRINTER_WIDTH_DOTS = 384;
    /**
     * Passed as the threshold argument to BBDeviceController.getImageCommand when the bitmap is
     * turned into print bytes.
     */
    private static final int IMAGE_THRESHOLD = 150;
    private static final int PRINT_RETRY_COUNT = 2;
    /**
     * Fixed part of the wait in printReceipt; half the data length in milliseconds is added to it.
     */
    private static final int PRINT_TIMEOUT_BASE_MS = 10000;
    private static byte[] INIT_COMMAND = {0x1B, 0x40};
    private static byte[] SELECT_PERIPHERAL_ON = {0x1B, 0x3D, 0x01};//ESC = 01 permits printing and DTR signal is on,after running the peripheral devices power source is turned on.
    private static byte[] SELECT_PERIPHERAL_OFF = {0x1B, 0x3D, 0x02};//ESC = 02 prohibits printing and when printing data is sent in this state, all data is received. However, the data isn't printed. Also, the DTR signal is off and the peripheral device power source is turned off.
    private static byte[] LINE_FEED = {0x0A};
    private static byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    /**
     * Last stream built by prepareImageReceiptData; it stays null until a build succeeds.
     */
    private byte[] receiptImageData;
    private BBPOSReader reader;
    /**
     * Stays null when the constructor is given a reader that is not a BBPOSReader, and
     * printReceipt then skips printing.
     */
    private BBDeviceController readerController;
    private PrinterUtil printerUtil;
    /**
     * Outcome read by printReceipt after its wait; getReceiptImageData and setIsPrintingSuccessful
     * both write it.
     */
    private boolean isPrintingSuccessful;

    public BBPOSPrinterAction(IReader reader, PrinterUtil printerUtil) {
        if (reader instanceof BBPOSReader) {
            this.reader = (BBPOSReader) reader;
            readerController = this.reader.getReaderController();
        }
        this.printerUtil = printerUtil;
    }


    public byte[] getReceiptImageData() {
        // Reading the data also marks printing as successful, so a read during printReceipt's wait
        // makes that call return true.
        isPrintingSuccessful = true;
        return receiptImageData;
    }

    @Override
    public boolean isConnected(Printer printer, POSPrinterHandler printerHandler, OnPrinterChangedListener listener) {
        NABLog.d(LOG_TAG, "isConnected");
        // Both conditions must hold: the reader is connected and its sub-brand is one with a
        // built-in printer.
        boolean isConnected = reader.isReaderConnected() && printerUtil.isReaderWithBuiltInPrinter(reader.getReaderSubBrand());
        if (isConnected) {
            printer.setBrand(PrinterBrand.BBPOS);
            printer.setStatus(PrinterStatusCode.ONLINE);
            // On success the printer record is set to the BBPOS brand and ONLINE status and is
            // bound to this action.
            printer.setPrinterAction(this);
        } else {
            printer.setStatus(PrinterStatusCode.UNKNOWN);
        }
        return isConnected;
    }

    @Override
    public boolean openCashDrawer(Printer printer) {
        NABLog.d(LOG_TAG, "openCashDrawer");
        // Returns false without sending any bytes.
        return false;
    }

    public void prepareImageReceiptData(Bitmap inputImage) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(INIT_COMMAND);
            baos.write(SELECT_PERIPHERAL_ON);
            baos.write(LINE_FEED);
            baos.write(ALIGN_CENTER);
            // Keeps the aspect ratio with a fixed width of 384: a 576x1000 bitmap gives 384/576 ×
            // 1000 = 666.67, which rounds to a height of 667. Filtering is off, so the scaling
            // uses nearest-neighbour sampling.
            Bitmap resizedInputImage = Bitmap.createScaledBitmap(inputImage, PRINTER_WIDTH_DOTS, (int) Math.round((1.0 * PRINTER_WIDTH_DOTS / inputImage.getWidth()) * inputImage.getHeight()), false);
            byte[] inputData = BBDeviceController.getImageCommand(resizedInputImage, IMAGE_THRESHOLD);
            baos.write(inputData, 0, inputData.length);
            // Nine line feeds follow the image, before the peripheral-off command at the end of
            // the stream.
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(LINE_FEED);
            baos.write(SELECT_PERIPHERAL_OFF);
            receiptImageData = baos.toByteArray();
        } catch (Exception e) {
            NABLog.d(LOG_TAG, "Image receipt prepare error " + e);
        }
    }

    @Override
    public boolean print(PrintRequest printRequest) {
        return PrinterActionKt.isRequestValid(this, printRequest);
    }

    @Override
    public PrintCommandBuilder printCommandBuilder() {
        return PrinterActionKt.createPrintCommandBuilder(this);
    }

    @Override
    public boolean printReceipt(Printer printer, Bitmap inputImage, boolean wasReceiptCreated, int numberOfCopies) {
        NABLog.d(LOG_TAG, "printReceipt");
        // Cleared before the data is built so that only callbacks from this print can set it.
        isPrintingSuccessful = false;
        prepareImageReceiptData(inputImage);
        // With no controller nothing is sent and the cleared flag, false, is returned.
        if (readerController != null) {
            // The reader is given this instance before the print starts, so it is in place while
            // the reader handles the print.
            reader.setPrinterAction(this);
            reader.startPrint(numberOfCopies);
            if (receiptImageData != null) {
                try {
                    // Integer division: 20,000 bytes of data give 10,000 + 10,000 = 20,000 ms.
                    int printerTimeout = PRINT_TIMEOUT_BASE_MS + (receiptImageData.length / 2);
                    NABLog.d(LOG_TAG, "Printer data length " + receiptImageData.length + " timeout " + printerTimeout);
                    // Blocks the caller for the whole timeout, even if the print finishes sooner.
                    Thread.sleep(printerTimeout);
                } catch (Exception e) {
                    NABLog.e(e);
                }
            }
        }
        // The flag is reset at the start of each call, so only this print's outcome is returned.
        return isPrintingSuccessful;
    }

    @Override
    public void refreshStatus(Printer printer) {
        PrinterActionKt.checkPrinter(this, printer);
    }

    public void setIsPrintingSuccessful(boolean isPrintingSuccessful) {
        this.isPrintingSuccessful = isPrintingSuccessful;
    }

    @Override
    public boolean useNativeCommands() {
        return PrinterActionKt.isPrinterReady(this);
    }

}
