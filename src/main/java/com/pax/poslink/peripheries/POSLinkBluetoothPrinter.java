/*
 * Drives a Bluetooth ESC/POS receipt printer through one process-wide instance. Public print calls
 * check the input, the MAC address and the Bluetooth adapter on the caller's thread. They then
 * queue the work on one named executor thread, so jobs run one at a time in the order they were
 * submitted. On that thread, ensureConnected opens the shared static link if it is down, JSON
 * print data is rendered to a 383-pixel-wide bitmap, and printBitmap resets the printer, sends the
 * image, feeds paper, optionally cuts, and reports through the listener. The printer writes and
 * reads bytes through a listener that forwards to the static comm link, so replacing comm in
 * setMacAddress also redirects later printer I/O.
 */
package com.pax.poslink.peripheries;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.impl.GLExtPrinter;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.poslink.print.PrintDataException;
import com.pax.poslink.util.LogStaticWrapper;

import j$.util.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class POSLinkBluetoothPrinter {
    /**
     * Static link shared by the print jobs, disconnectPrinter and the printer's send/receive
     * listener; setMacAddress replaces it when the address changes.
     */
    private static IComm comm;
    /**
     * Stays null when the GLExtPrinter class cannot be loaded; printBitmap and setGray check for
     * that and report it instead of printing.
     */
    private static IExtPrinter printer;
    private static POSLinkBluetoothPrinter instance;
    // Printer error and status codes mapped to result codes.
    private static final Map<Integer, String> errorCodes = new HashMap<Integer, String>(11) {{
        // Keys are printer exception codes, or the values mapStatusCode produces, and each maps to
        // a six-digit result string. "000000" marks success; getErrorMessage turns any key not
        // listed here into "Printer Error".
        put(0, "000000");
        put(-2, "209912");
        put(-6, "209905");
        put(-4, "209909");
        put(-5, "209904");
        put(-10, "209903");
        put(-11, "209910");
        put(-7, "209907");
        put(-9, "209908");
        put(-3, "209911");
        put(-1, "199999");
        put(1, "201001");
        put(2, "201002");
        put(3, "201003");
    }};

    /**
     * A single worker thread keeps queued print and gray-level jobs from overlapping on the shared
     * link, and it makes them run in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("POSLinkPrintThread");
            return t;
        }
    });

    private Typeface typeface;
    private Context context;
    private String macAddress;

    private POSLinkBluetoothPrinter(Context mContext) {
        this.context = mContext;
        // macAddress is still null here, so the first link has no address; print rejects it
        // through checkBluetoothAddress until setMacAddress supplies a real one.
        comm = PaxGLComm.getInstance(mContext.getApplicationContext()).createBt(macAddress);
        if (findGlExtPrinterClass() != null) {
            // The width of 383 matches the width used to render and scale bitmaps in the print
            // methods.
            printer = GLExtPrinter.createEscPosPrinter(createCommListener(), 383);
        }
    }

    /**
     * Turns communication failure codes into the 1..3 keys of errorCodes; for example, onSend
     * throws CommException(-2), which becomes 2 and then "201002". Any other code becomes -1,
     * which reads as "199999".
     */
    private int mapStatusCode(int errCode) {
        switch (errCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Returns the loaded Class, or null when loading fails. The constructor uses this check to
     * leave printer null instead of creating it.
     */
    private Object findGlExtPrinterClass() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Object clazz = null;
        try {
            clazz = cl.loadClass("com.pax.gl.extprinter.impl.GLExtPrinter");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Reset failures are ignored, so the print is still attempted.
     */
    private void resetPrinter() {
        try {
            printer.reset();
        } catch (CommException e) {
            //ignore
        } catch (PrintException e) {
            //ignore
        }
    }

    /**
     * Only the first caller's application context is kept; contexts passed in later calls are
     * ignored.
     */
    public static synchronized POSLinkBluetoothPrinter getInstance(Context mContext) {
        if (instance == null) {
            instance = new POSLinkBluetoothPrinter(mContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs directly on the caller's thread, not on the executor. It returns 0 on success and -1
     * when the connection fails or the printer throws.
     */
    public int cutPaper(int cutMode) {
        LogStaticWrapper.getLog().v("cutPaper:" + cutMode);
        try {
            if (!ensureConnected(null)) {
                LogStaticWrapper.getLog().e("cut paper fail:");
                return -1;
            }
            printer.cutPaper(cutMode);
            LogStaticWrapper.getLog().e("cut paper success:");
            return 0;
        } catch (CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Disconnects from the Bluetooth printer if it is connected.
     */
    public void disconnectPrinter() {
        try {
            if (comm != null && Objects.equals(IComm.EConnectStatus.CONNECTED, comm.getConnectStatus())) {
                LogStaticWrapper.getLog().v("Disconnect BlueToothPrinter...");
                // Any pending receive is cancelled before the link closes.
                comm.cancelRecv();
                comm.disconnect();
            }
        } catch (com.pax.gl.commhelper.exception.CommException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Also called by printBitmapData after each image with a distance of 175. Failures are only
     * logged, so they never change a print's reported result.
     */
    public void feedPaper(int distance) {
        LogStaticWrapper.getLog().v("feedPaper:" + distance);
        try {
            if (!ensureConnected(null)) {
                LogStaticWrapper.getLog().e("feed paper fail:");
                return;
            }
            printer.feedPaper(distance);
            LogStaticWrapper.getLog().v("feed paper success");
        } catch (CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }
    }

    public POSLinkBluetoothPrinter setMacAddress(String macAddress) {
        // An empty address, or the current one, is ignored, so repeated calls do not drop a live
        // connection. A new address closes the old link before the link is replaced.
        if (!TextUtils.isEmpty(macAddress)) {
            if (!macAddress.equals(this.macAddress)) {
                disconnectPrinter();
                this.macAddress = macAddress;
                comm = PaxGLComm.getInstance(context.getApplicationContext()).createBt(macAddress);
            }
        }
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * @param typeface A custom typeface for text, etc.
     */
    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * @param grayLevel gray level passed to the printer
     */
    public void setGray(final int grayLevel) {
        LogStaticWrapper.getLog().v("Grey:" + grayLevel);
        // Queued on the same executor as print jobs, so the level applies to the jobs queued after
        // it. Failures are only logged and no callback is made.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ensureConnected(null)) {
                        LogStaticWrapper.getLog().e("setGray fail: Bluetooth connection failed");
                        return;
                    }
                    if (printer == null) {
                        LogStaticWrapper.getLog().e("setGray fail: Please add the GLExtPrinter library.");
                        return;
                    }
                    printer.setGrayLevel(grayLevel);
                } catch (CommException e) {
                    e.printStackTrace();
                    LogStaticWrapper.getLog().exceptionLog(e);
                } catch (PrintException e) {
                    e.printStackTrace();
                    LogStaticWrapper.getLog().exceptionLog(e);
                }
            }
        });
    }

    /**
     * print String
     *
     * @param printDataJson print data
     * @param listener      iPrintListener
     */
    public void print(final String printDataJson, final POSLinkPrinter.PrintListener listener) {
        // A cutMode of -1 means no cut, because printBitmap only cuts for modes 0 and 1.
        print(printDataJson, -1, listener);
    }

    /**
     * print String
     *
     * @param printDataJson print data
     * @param cutMode       Cut mode, -1 does not cut
     * @param listener      iPrintListener
     */
    public void print(final String printDataJson, final int cutMode, final POSLinkPrinter.PrintListener listener) {
        // These checks run on the caller's thread, so onError can fire before print returns;
        // connection errors, render errors and success are reported later from the worker thread.
        if (TextUtils.isEmpty(printDataJson)) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print string is empty"));
            return;
        }
        if (null == comm) {
            listener.onError(new ProcessResult("209912", ": Please set mac address!"));
            return;
        }
        // checkBluetoothAddress rejects null as well, which covers the case where setMacAddress
        // was never called.
        if (!BluetoothAdapter.checkBluetoothAddress(this.macAddress)) {
            listener.onError(new ProcessResult("209912", this.macAddress + " is not a valid Bluetooth address"));
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            listener.onError(new ProcessResult("201001", "Bluetooth is not available!"));
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            listener.onError(new ProcessResult("201001", "Please turn on Bluetooth!"));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // On failure, ensureConnected has already reported "201001" to the listener.
                if (!ensureConnected(listener)) {
                    return;
                }
                LogStaticWrapper.getLog().v("formatPrintStr len:" + printDataJson.length() + "; cutMode:" + cutMode + " MacAddress:" + macAddress);
                try {
                    // The JSON is parsed and drawn at the printer's 383-pixel width, using the
                    // custom typeface if one was set.
                    Bitmap bm = PrintDataConverter.convertPrintDataToBitmap(context, PrintDataConverter.parse(printDataJson), 383, typeface);
                    printBitmap(bm, cutMode, listener);
                } catch (PrintDataException | PrintDataConverter.BarcodeParser.BarcodeFormatException e) {
                    LogStaticWrapper.getLog().exceptionLog(e);
                    // Invalid print data or a barcode that cannot be encoded is reported as
                    // "209918".
                    listener.onError(new ProcessResult("209918"));
                }

            }
        });
    }

    /**
     * print Bitmap
     *
     * @param bitmap   printBitmap
     * @param listener iPrintListener
     * @param mode     Print mode(1.zoom 2.cut, otherwise unchanged)
     */
    public void print(Bitmap bitmap, final POSLinkPrinter.PrintListener listener, final int mode) {
        print(bitmap, -1, listener, mode);
    }

    /**
     * print Bitmap
     *
     * @param bitmap   printBitmap
     * @param listener iPrintListener
     */
    public void print(Bitmap bitmap, final POSLinkPrinter.PrintListener listener) {
        print(bitmap, -1, listener, 0);
    }

    /**
     * print Bitmap
     *
     * @param bitmap   printBitmap
     * @param cutMode  Cut mode, -1 does not cut
     * @param listener iPrintListener
     */
    public void print(final Bitmap bitmap, final int cutMode, final POSLinkPrinter.PrintListener listener) {
        // Runs the same checks in the same order as the JSON overload, plus a null-bitmap check in
        // place of the empty-string check.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bitmap) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
            return;
        }
        if (null == comm) {
            listener.onError(new ProcessResult("209912", ": Please set mac address!"));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(this.macAddress)) {
            listener.onError(new ProcessResult("209912", this.macAddress + " is not a valid Bluetooth address"));
            return;
        }
        if (null == bluetoothAdapter) {
            listener.onError(new ProcessResult("201001", "Bluetooth is not available!"));
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            listener.onError(new ProcessResult("201001", "Please turn on Bluetooth!"));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ensureConnected(listener)) {
                    return;
                }
                printBitmap(bitmap, cutMode, listener);
            }
        });
    }

    /**
     * print Bitmap
     *
     * @param bitmap   printBitmap
     * @param cutMode  Cut mode, -1 does not cut
     * @param listener iPrintListener
     * @param mode     Print mode(1.zoom 2.cut, otherwise unchanged)
     */
    public void print(Bitmap bitmap, final int cutMode, final POSLinkPrinter.PrintListener listener, final int mode) {
        // Scaling or cropping runs on the caller's thread before the three-argument overload
        // checks the input and queues the job.
        Bitmap finalBitmap = bitmap;
        if (null == bitmap) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
            return;
        }
        // Mode 1 scales the image and mode 2 crops it, both using the printer width of 383; any
        // other mode sends the bitmap unchanged.
        switch (mode) {
            case 1:
                finalBitmap = POSLinkPrinter.zoomBitmap(bitmap, 383);
                break;
            case 2:
                finalBitmap = POSLinkPrinter.cutBitmap(bitmap, 383);
                break;
            default:
                break;
        }
        print(finalBitmap, cutMode, listener);
    }

    /**
     * Returns false only when the link throws. A listener is told "201001", while callers that
     * pass null (cutPaper, feedPaper, setGray) only log.
     */
    private boolean ensureConnected(final POSLinkPrinter.PrintListener listener) {
        try {
            if (!Objects.equals(IComm.EConnectStatus.CONNECTED, comm.getConnectStatus())) {
                LogStaticWrapper.getLog().v("Connect BlueToothPrinter...");
                // Each reconnect resets the link and sets a 10-second timeout before connecting.
                comm.reset();
                comm.setConnectTimeout(10000);
                comm.connect();
                LogStaticWrapper.getLog().v("Connect Success...");
            }
        } catch (com.pax.gl.commhelper.exception.CommException e) {
            if (listener != null) {
                listener.onError(new ProcessResult("201001"));
            }
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Known codes are translated, for example -5 gives "209904"; an unlisted code such as 7 is
     * logged and returned as "Printer Error", which the listener receives as the result code.
     */
    private String getErrorMessage(int errCode) {
        String message;
        if (errorCodes.containsKey(errCode)) {
            message = errorCodes.get(errCode);
        } else {
            LogStaticWrapper.getLog().e("Print Error:" + errCode);
            message = "Printer Error";
        }
        if (!"000000".equals(message)) {
            LogStaticWrapper.getLog().e("Print Error:" + message);
        }
        return message;
    }

    private void printBitmap(Bitmap rotateBmp, final int cutMode, final POSLinkPrinter.PrintListener listener) {
        if (printer == null) {
            listener.onError(new ProcessResult("201001", "Please add the GLExtPrinter library"));
            return;
        }
        LogStaticWrapper.getLog().v("Start Print: w=" + rotateBmp.getWidth() + ", h=" + rotateBmp.getHeight() + "; CutMode:" + cutMode + " MacAddress:" + macAddress);
        // The steps run in this order: reset, print the image, feed paper, then cut. onSuccess
        // needs errCode 0, but a failed cut does not stop it.
        resetPrinter();
        int errCode = printBitmapData(rotateBmp);
        String message = getErrorMessage(errCode);
        if ("000000".equals(message)) {
            LogStaticWrapper.getLog().v("Print Success...");
            if (cutMode == 0 || cutMode == 1) {
                cutPaper(cutMode);
            }
            listener.onSuccess();
        } else {
            listener.onError(new ProcessResult(message));
        }
    }

    /**
     * Returns 0 on success. CommException codes are mapped through mapStatusCode, while
     * PrintException codes are passed on unchanged for getErrorMessage.
     */
    private int printBitmapData(Bitmap bitmap) {
        int ret;
        try {
            BitmapLine bitmapLine = new BitmapLine(bitmap, EAlign.LEFT);
            printer.print(bitmapLine);
            feedPaper(175);
            return 0;
        } catch (CommException e) {
            ret = mapStatusCode(e.getErrCode());
        } catch (PrintException e) {
            ret = e.getErrCode();
        }
        return ret;
    }

    /**
     * Bridges the printer's byte I/O to the static comm link, so the link in use at the moment of
     * each call is the one used.
     */
    private ICommListener createCommListener() {
        return new ICommListener() {
            @Override
            public void onSend(byte[] data) throws CommException {
                if (comm != null) {
                    try {
                        comm.send(data);
                    } catch (com.pax.gl.commhelper.exception.CommException e) {
                        e.printStackTrace();
                        // A send failure becomes code -2, which mapStatusCode and errorCodes
                        // report as "201002". With no link, the data is dropped silently.
                        throw new CommException(-2);
                    }
                }
            }

            @Override
            public byte[] onRecv(int timeoutMs) throws CommException {
                if (comm != null) {
                    try {
                        // Reads one byte per call, whatever timeoutMs is. A failure becomes -3,
                        // which is reported as "201003", and an empty array is returned when there
                        // is no link.
                        return comm.recv(1);
                    } catch (com.pax.gl.commhelper.exception.CommException e) {
                        e.printStackTrace();
                        throw new CommException(-3);
                    }
                }
                return new byte[0];
            }

            @Override
            public void onReset() {
                comm.reset();
            }
        };
    }
}
