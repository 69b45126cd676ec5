/*
 * Prints formatted text or bitmaps on the terminal's built-in printer, or sends the text to a
 * PosLink "PRINTER" manage request when the built-in printer isn't supported but a CommSetting is
 * given. Text is parsed and rendered to a bitmap by PrintDataConverter, then goes down the same
 * native path as bitmap jobs. That path reaches a PrintManager object by reflection from a
 * dynamically loaded dex and calls init, set gray, optional cut preset, bitmap, start, and then
 * polls the status. Each public print call wraps its job in a Runnable that holds the static lock
 * and waits on a CountDownLatch until the result listener fires, so only one job runs at a time.
 * Native failures carry a byte exceptionCode that is mapped to a result-code string through
 * ERROR_CODE_MSG_MAP.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.bridge.TaskExecutor;
import com.pax.poslink.poslink.POSLinkCreator;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.poslink.print.PrintDataException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class POSLinkPrinter {

    /**
     * Created lazily by getInstance and kept for the life of the process; it holds only the
     * application context.
     */
    private static POSLinkPrinter instance;
    /**
     * Zero or negative means no explicit width, so printFormattedString falls back to the model's
     * recommended width.
     */
    private int printWidth;
    private Typeface typeface;
    /**
     * A single thread, so asynchronous jobs start in the order they were submitted; the name makes
     * the print thread easy to spot in logs and thread dumps.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("POSLinkPrintThread");
            return thread;
        }
    });
    /**
     * Last level given to setGray; every bitmap job applies it again after prnInit.
     */
    private int grey = GreyLevel.DEFAULT;
    /**
     * Static, so the text and bitmap paths serialize against each other across both executors.
     */
    private static final Object lock= new Object();

    /**
     * Keys are the native exceptionCode byte widened to int, so the sign is kept: a byte 0xF0
     * arrives as -16 and matches the -0x10 entry. Values are the result-code strings passed to
     * ProcessResult.
     */
    public static final Map<Integer, String> ERROR_CODE_MSG_MAP = new HashMap<Integer, String>(16) {
        {
            put(0, "000000");
            put(1, "209903");
            put(2, "209904");
            put(3, "209905");
            put(4, "209906");
            put(8, "209907");
            put(9, "209908");
            put(0x61, "209915");
            put(0x15, "209916");
            put(0x10, "209917");
            put(-0x10, "209909");
            put(-0x4, "209910");
            put(-0x2, "209911");
            put(-0x5, "209913");
            put(-0x6, "209914");
            put(0x63, "200099");
            put(0x62, "200098");
            put(0x65, "200101");
            put(0x64, "200100");
            put(0x66, "200102");
        }
    };

    /**
     * Readable text keyed by the PrinterStatus constants.
     */
    public static final Map<Integer, String> STATU_CODE_MSG_MAP = new HashMap<Integer, String>() {
        {
            put(PrinterStatus.SUCCESS, "Success");
            put(PrinterStatus.BUSY, "Printer is busy");
            put(PrinterStatus.OUT_OF_PAPER, "Out of paper");
            put(PrinterStatus.PRINT_DATA_PACKET_ERROR, "The format of print data packet erron");
            put(PrinterStatus.MALFUNCTIONS, "Printer malfunctions");
            put(PrinterStatus.OVER_HEATS, "Printer over heats");
            put(PrinterStatus.VOLTAGE_IS_TOO_LOW, "Printer voltage is too low");
            put(PrinterStatus.UNFINISHED, "Printing is unfinished");
            put(PrinterStatus.CUT_JAM_ERROR, "Cut jam error(only support:E500, E800)");
            put(PrinterStatus.COVER_OPEN_ERROR, "Cover open error(only suppont: E500, E800, 5K600, SK800)");
            put(PrinterStatus.NOT_INSTALLED_FONT_LIBRARY, "The printer has not installed font library");
            put(PrinterStatus.DATA_PACKAGE_IS_TOO_LONG, "Data package is too long");
        }
    };

    /**
     * Exact Build.MODEL strings; the same set as the MODEL_MAP_RECOMMEND_WIDTH keys, except that
     * the map also has "E600M".
     */
    public static final List<String> SUPPORT_PRINT_DEVICE_MODEL = Arrays.asList(
            "A920", "A920Pro", "A920MAX", "A930", "A80",
            "E500", "E600", "E700", "E800", "SK600",
            "SK700", "SK800", "A800", "A910S"
    );

    /**
     * Models that get a full cut by default; every other model defaults to no cut.
     */
    private static final List<String> cutJamModels = Arrays.asList("E500","E800");

    private Context context;

    /**
     * Used by the print overloads that take no explicit cut mode.
     */
    private int getDefaultCutMode() {
        if (cutJamModels.contains(Build.MODEL)) {
            return CutMode.FULL_PAPER_CUT;
        }
        return CutMode.DO_NOT_CUT;
    }

    public void setPrintWidth(int printWidth) {
        this.printWidth = printWidth;
        LogStaticWrapper.getLog().v("PrintWidth:" + printWidth);
    }

    /**
     * Synchronized so only one instance is ever built. The context of later calls is ignored, and
     * the application context is stored so that a short-lived Activity isn't retained.
     */
    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkPrinter(context.getApplicationContext());
        }
        return instance;
    }

    private static int min(int a, int b) {
        return a > b ? b : a;
    }

    /**
     * Auto-unboxes the map lookup, so on a model that isn't in the map this throws
     * NullPointerException instead of returning a default. The align overload of print relies on
     * it.
     */
    public int getRecommendWidth() {
        return RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL);
    }


    private POSLinkPrinter(Context context) {
        this.context = context;
    }

    /**
     * Only read when text jobs are rendered, where it is handed to PrintDataConverter.
     */
    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Draws signature data ("x,y^x,y^...") into a bitmap.
     *
     * @param signData signature points separated by '^'
     * @return the signature bitmap, or null if the data is invalid
     */
    public static Bitmap convertSignDataToBitmap(String signData) {
        String[] points;
        List<Integer> xs;
        List<Integer> ys;
        try {
            // A null signData throws inside this try and returns null. Fewer than two
            // '^'-separated tokens is also rejected.
            points = signData.split("\\^");
            if (points.length <= 1) {
                LogStaticWrapper.getLog().e("Sign Data is Invalid.");
                return null;
            }
            xs = new ArrayList<>(points.length);
            ys = new ArrayList<>(points.length);
        } catch (Exception e) {
            LogStaticWrapper.getLog().e("Sign Data is Invalid.");
            return null;
        }
        // Collects the valid coordinates to size the bitmap. The final token is never read, here
        // or in the drawing loop. Malformed points and pen-up points are skipped silently.
        for (int i = 0; i < points.length - 1; i++) {
            try {
                String point = points[i];
                int index = point.indexOf(",");
                String x = point.substring(0, index);
                String y = point.substring(index + 1);
                // y == 65535 marks a pen-up between strokes
                if (Integer.parseInt(y) != 65535) {
                    xs.add(Integer.parseInt(x));
                    ys.add(Integer.parseInt(y));
                }
            } catch (Exception ignored) {
            }
        }
        try {
            // The axes are sorted separately because only each axis's min and max are needed. This
            // breaks the x/y pairing, but the pairs are read again from points when drawing.
            Collections.sort(ys);
            Collections.sort(xs);
            // With no usable point, zeros are added so that min and max are both 0 and the result
            // is a blank 21x21 bitmap.
            if (xs.isEmpty()) {
                for (int i = 0; i < points.length - 1; i++) {
                    ys.add(0);
                    xs.add(0);
                }
            }
            int minX = xs.get(0);
            int minY = ys.get(0);
            // The extra 21 gives a 10-pixel margin on each side plus one for the inclusive end.
            // For x from 100 to 300 the width is 221, and points are drawn at x 10 to 210.
            Bitmap bitmap = Bitmap.createBitmap(xs.get(xs.size() - 1) - minX + 21,
                    ys.get(ys.size() - 1) - minY + 21, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Point start = new Point();
            Point end = new Point();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2.0F);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            // Draws one segment between each pair of consecutive points and skips it when either
            // end is a pen-up, so separate strokes aren't joined. Unlike the first loop, a
            // malformed point here aborts the whole drawing and returns null.
            for (int i = 1; i < points.length - 1; i++) {
                String previous = points[i - 1];
                int index = previous.indexOf(",");
                String startY = previous.substring(index + 1);
                String startX = previous.substring(0, index);
                if (Integer.parseInt(startY) != 65535) {
                    // Each shifted coordinate is capped at 65535.
                    start.x = min(Integer.parseInt(startX) + 10 - minX, 65535);
                    start.y = min(Integer.parseInt(startY) + 10 - minY, 65535);
                    String current = points[i];
                    int currentIndex = current.indexOf(",");
                    String endY = current.substring(currentIndex + 1);
                    String endX = current.substring(0, currentIndex);
                    if (Integer.parseInt(endY) != 65535) {
                        end.x = min(Integer.parseInt(endX) + 10 - minX, 65535);
                        end.y = min(Integer.parseInt(endY) + 10 - minY, 65535);
                        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
                    }
                }
            }
            canvas.save();
            canvas.restore();
            return bitmap;
        } catch (Exception e) {
            LogStaticWrapper.getLog().e("Sign Data is Invalid.");
            return null;
        }
    }

    /**
     * cut paper
     *
     * @param cutMode refer to {@link CutMode}
     * @return a int type value represents a error code
     */
    public int cutPaper(int cutMode) {
        // Returns the native result unchanged; non-zero values are only logged.
        LogStaticWrapper.getLog().v("cutPaper:" + cutMode);

        try {
            Object printManagerInstance = getPrintManager(context);
            Class<?> printManagerClass = printManagerInstance.getClass();
            Method prnCutPaper = printManagerClass.getMethod("prnCutPaper", int.class);
            int r = (int) prnCutPaper.invoke(printManagerInstance, cutMode);
            if (r != 0) {
                LogStaticWrapper.getLog().e("cut paper fail:" + r);
            }
            return r;
        } catch (Exception e) {
            try {
                // The reflective call wraps the native exception, so the code is read from the
                // cause. If the cause is null or has no byte exceptionCode field, this throws and
                // -1 is returned.
                byte code = getExceptionCode(e.getCause());
                String errMsg;
                if (ERROR_CODE_MSG_MAP.containsKey((int) code)) {
                    errMsg = ERROR_CODE_MSG_MAP.get((int) code);
                } else {
                    LogStaticWrapper.getLog().e("CutPaper Error:" + (int) code);
                    errMsg = "Cut paper error";
                }
                LogStaticWrapper.getLog().e("CutPaper Error:" + errMsg + ", Error Message: " + ProcessResult.CODE_MSG_MAP.get(errMsg));
                // Returns the signed native byte, not the mapped string.
                return code;
            } catch (Exception e1) {
                return -1;
            }
        }
    }

    /**
     * Returns 0 (PrinterStatus.SUCCESS) on any reflection failure, so a failed query looks like an
     * idle printer and startPrint's wait loop ends at once.
     */
    public int getStatus() {
        try {
            Object printManagerInstance = getPrintManager(context);
            Class<?> printManagerClass = printManagerInstance.getClass();
            Method prnStatus = printManagerClass.getMethod("prnStatus");
            return (byte) prnStatus.invoke(printManagerInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * @param msg      msg to be printing, can be built with {@link PrintDataFormatter}
     * @param listener print result Listener
     * @param isAsync  async way to call printing method
     */
    public void print(String msg, final PrintListener listener, boolean... isAsync) {
        print(msg, null, listener, isAsync);
    }

    /**
     * @param msg         msg to be printing, can be built with {@link PrintDataFormatter}
     * @param commSetting communication setting
     * @param listener    print result Listener
     * @param isAsync     async way to call printing method
     */
    public void print(String msg, CommSetting commSetting, final PrintListener listener, boolean... isAsync) {
        // Uses the model's default cut mode.
        print(msg, getDefaultCutMode() ,commSetting, listener, isAsync);
    }

    /**
     * @param msg         msg to be printing, can be built with {@link PrintDataFormatter}
     * @param cutMode     refer to {@link CutMode}
     * @param listener    print result Listener
     * @param isAsync     async way to call printing method
     */
    public void print(String msg, int cutMode, final PrintListener listener, boolean... isAsync) {
        print(msg, cutMode, null, listener, isAsync);
    }

    /**
     * @param msg         msg to be printing, can be built with {@link PrintDataFormatter}
     * @param cutMode     refer to {@link CutMode}
     * @param commSetting communication setting
     * @param listener    print result Listener
     * @param isAsync     async way to call printing method
     */
    public void print(final String msg, final int cutMode, final CommSetting commSetting, final PrintListener listener, final boolean... isAsync) {
        // A Handler is made only if the calling thread has a Looper. It is used only by the
        // PosLink fallback, so that result is posted back to the caller's thread; otherwise it is
        // delivered on the worker thread.
        Handler temph = null;
        if (Looper.myLooper() != null) {
            temph = new Handler();
        }
        final Handler handler = temph;
        // No flag means asynchronous; only the first flag is read.
        boolean mIsAsync = isAsync.length == 0 || isAsync[0];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogStaticWrapper.getLog().v("pre lock: " + this);
                synchronized(getLock()) {
                    LogStaticWrapper.getLog().v("acquire lock: " + this);
                    // The latch keeps the lock held until the job reports. When PosLink posts its
                    // result through the handler, the lock stays taken until that posted callback
                    // has run.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    // The wrapper forwards to the caller's listener, which may be null, and counts
                    // down on either callback so that await can return.
                    printFormattedString(msg, cutMode, commSetting, new PrintListener() {
                        @Override
                        public void onError(ProcessResult ret) {
                            if (null != listener) {
                                listener.onError(ret);
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            if (null != listener) {
                                listener.onSuccess();
                            }
                            countDownLatch.countDown();
                        }
                    }, handler);
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        LogStaticWrapper.getLog().exceptionLog(e);
                        // Restores the interrupt flag that the caught exception cleared.
                        Thread.currentThread().interrupt();
                    }
                    notifyLock();
                    // Wakes any thread waiting on the shared lock; notifyLock only logs.
                    getLock().notifyAll();
                }
            }
        };

        // Asynchronous jobs go to this class's single print thread, the others to TaskExecutor.
        // Either way the caller returns before printing ends.
        if (mIsAsync) {
            executor.execute(runnable);
        } else {
            TaskExecutor.getInstance().execute(runnable);
        }
    }

    static Object getLock() {
        return lock;
    }

    private void notifyLock() {
        LogStaticWrapper.getLog().v("notify lock");
    }

    /**
     * Checks in this order: an empty string is an error; a supported built-in printer renders
     * locally; otherwise a CommSetting selects PosLink; otherwise it fails with 209900.
     */
    private void printFormattedString(String str, int cutMode, CommSetting commSetting, PrintListener listener, Handler handler) {

        if (TextUtils.isEmpty(str)) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print string is empty"));
            return;
        }
        LogStaticWrapper.getLog().v("formatPrintStr len:" + str.length() + "; cutMode:" + cutMode + "; Has commSetting:" + (commSetting != null) + " DeviceModel:" + Build.MODEL);
        if (HashtableKeys.isPrinterSupported(this.context)) {
            // A positive field value wins; otherwise the model's recommended width is used, which
            // may be null for an unlisted model.
            Integer width = printWidth <= 0 ? RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL) : Integer.valueOf(printWidth);
            Bitmap bitmap;
            try {
                // This local shadows the field. An unlisted model whose name starts with "E" gets
                // 576 and any other gets 404.
                int printWidth = width != null ? width : Build.MODEL.startsWith("E") ? RecommendWidth.E500_RECOMMEND_WIDTH : RecommendWidth.E600_RECOMMEND_WIDTH;

                // Parsing and barcode-format failures both report 209918.
                bitmap = PrintDataConverter.convertPrintDataToBitmap(this.context, PrintDataConverter.parse(str), printWidth, typeface);
                // Runs on the same worker thread that already holds the lock.
                printBitmapInternal(bitmap, cutMode,  listener);
            } catch (PrintDataException e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                listener.onError(new ProcessResult("209918"));
            } catch (PrintDataConverter.BarcodeParser.BarcodeFormatException e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                listener.onError(new ProcessResult("209918"));
            }
        } else if (commSetting != null) {
            printViaPoslink(str, commSetting, listener, handler);
        } else {
            listener.onError(new ProcessResult("209900"));
        }
    }

    /**
     * ProcessTrans blocks the worker thread while PosLink talks to the device set up by
     * commSetting.
     */
    private void printViaPoslink(String msg, CommSetting commSetting, final PrintListener listener, Handler handler) {
        ManageRequest request = new ManageRequest();
        request.TransType = request.ParseTransType("PRINTER");
        request.PrintData = msg;
        final PosLink poslink = POSLinkCreator.createPoslink(context);
        poslink.ManageRequest = request;
        poslink.SetCommSetting(commSetting);
        final ProcessTransResult result = poslink.ProcessTrans();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Success needs both a transport result of OK and a response ResultCode containing
                // "000000". A missing response falls back to the transport message.
                if (result.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                    ManageResponse response = poslink.ManageResponse;
                    if (response != null && response.ResultCode.contains("000000")) {
                        listener.onSuccess();
                    } else {
                        listener.onError(new ProcessResult(ProcessTransResult.ProcessTransResultCode.ERROR.name(),
                                response != null ? response.ResultTxt : result.Msg));
                    }
                } else {
                    listener.onError(new ProcessResult(result.Code.name(), result.Msg));
                }
            }
        };
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Fluent builder for the markup that PrintDataConverter parses. Each add method appends a
     * literal backslash token, except addLineSeparator, which adds a real newline; pass build() to
     * print(String, ...).
     */
    public static class PrintDataFormatter {
        private StringBuilder stringBuilder = new StringBuilder();

        public PrintDataFormatter() {
        }

        public PrintDataFormatter(String template) {
            this.stringBuilder.append(template);
        }

        public PrintDataFormatter addHeader() {
            stringBuilder.append("\\$Header");
            return this;
        }

        public PrintDataFormatter addLineSeparator() {
            stringBuilder.append("\n");
            return this;
        }

        public PrintDataFormatter addBigFont() {
            stringBuilder.append("\\3");
            return this;
        }

        public PrintDataFormatter addNormalFont() {
            stringBuilder.append("\\2");
            return this;
        }

        public PrintDataFormatter addSmallFont() {
            stringBuilder.append("\\1");
            return this;
        }

        public PrintDataFormatter addLeftAlign() {
            stringBuilder.append("\\L");
            return this;
        }

        public PrintDataFormatter addRightAlign() {
            stringBuilder.append("\\R");
            return this;
        }

        public PrintDataFormatter addCenterAlign() {
            stringBuilder.append("\\C");
            return this;
        }

        public PrintDataFormatter addInvert() {
            stringBuilder.append("\\I");
            return this;
        }

        public PrintDataFormatter addContent(String content) {
            stringBuilder.append(content);
            return this;
        }

        public PrintDataFormatter addTrailer() {
            stringBuilder.append("\\$Trailer");
            return this;
        }

        public PrintDataFormatter addSN() {
            stringBuilder.append("\\$SN#");
            return this;
        }

        public PrintDataFormatter addBarcode(int barcodType, int width, String value) {
            stringBuilder.append("\\$BARD");
            // The appended text is the type, width, value length in chars and the value;
            // addBarcode(1, 2, "ABC") adds "\$BARD,1,2,3,ABC".
            stringBuilder.append(","+barcodType+","+width+","+value.length()+","+value);
            return this;
        }

        public PrintDataFormatter addTime() {
            stringBuilder.append("\\$Time");
            return this;
        }

        public PrintDataFormatter addDate() {
            stringBuilder.append("\\$Date");
            return this;
        }

        public PrintDataFormatter addDisclaimer() {
            stringBuilder.append("\\$Disclaimer");
            return this;
        }

        public String build() {
            return stringBuilder.toString();
        }

        /**
         * Replaces the whole content with template.
         */
        public void set(String template) {
            this.clear();
            stringBuilder.append(template);
        }

        public void clear() {
            stringBuilder.delete(0, stringBuilder.length());
        }
    }


    public void print(Bitmap printBmp, final PrintListener listener, boolean... isAsync) {
        print(printBmp, getDefaultCutMode() ,listener, isAsync);
    }

    public void print(Bitmap printBmp, final PrintListener listener, int align, boolean... isAsync) {
        print(printBmp, getDefaultCutMode(), listener, align, isAsync);
    }

    /**
     * The single false flag selects the synchronous path through TaskExecutor, not the print
     * thread.
     */
    public void print(Bitmap printBmp, final PrintListener listener) {
        print(printBmp, getDefaultCutMode(), listener, false);
    }


    /**
     * @param align 1 centers the bitmap, 2 aligns it right, anything else prints it as is
     */
    public void print(final Bitmap bitmap, int cutMode , final PrintListener listener, int align, boolean... isAsync) {
        // A null bitmap is reported at once on the caller's thread, so listener must not be null
        // here.
        if (bitmap == null) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
            return;
        }

        Bitmap paddedBmp = bitmap;
        // 2 right-aligns and 1 centers the bitmap within getRecommendWidth(). For a 300-pixel
        // bitmap and a width of 404, the x offset is 104 right-aligned and 52 centered. A bitmap
        // wider than the target gets a negative offset and is cropped.
        switch (align) {
            case 2:
                paddedBmp = padBitmapRightAligned(bitmap, getRecommendWidth());
                break;
            case 1:
                paddedBmp = padBitmapCentered(bitmap, getRecommendWidth());
                break;
            default:
                break;
        }
        print(paddedBmp, cutMode, listener, isAsync);
    }

    /**
     * The instance monitor only guards submission; jobs are serialized by the static lock inside
     * the Runnable.
     */
    public synchronized void print(final Bitmap bitmap, int cutMode , final PrintListener listener, boolean... isAsync) {
        if (bitmap == null) {
            listener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
            return;
        }

        boolean mIsAsync = isAsync.length == 0 || isAsync[0];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogStaticWrapper.getLog().v("pre bitmap lock: " + this);
                synchronized(getLock()) {
                    LogStaticWrapper.getLog().v("acquire bitmap lock: " + this);
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    // No handler is passed, so listener callbacks run on the worker thread.
                    printBitmapInternal(bitmap, cutMode, new PrintListener() {
                        @Override
                        public void onError(ProcessResult ret) {
                            if (null != listener) {
                                listener.onError(ret);
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            if (null != listener) {
                                listener.onSuccess();
                            }
                            countDownLatch.countDown();
                        }
                    });
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        LogStaticWrapper.getLog().exceptionLog(e);
                        Thread.currentThread().interrupt();
                    }
                    notifyLock();
                    getLock().notifyAll();
                }
            }
        };

        if (mIsAsync) {
            executor.execute(runnable);
        } else {
            TaskExecutor.getInstance().execute(runnable);
        }
    }

    /**
     * The order is init, gray, optional cut preset, bitmap, start. Success means none of these
     * calls threw; the status left after startPrint's wait isn't checked.
     */
    private void printBitmapInternal(Bitmap bitmap, int cutMode, PrintListener listener) {
        LogStaticWrapper.getLog().v("Start Print: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight() + "; CutMode:" + cutMode);
        try {
            initPrinter();
            setGray(grey);
            Object printManagerInstance = getPrintManager(context);
            Class<?> printManagerClass = printManagerInstance.getClass();
            Method prnBitmap = printManagerClass.getMethod("prnBitmap", Bitmap.class);

            // prnGetCutMode failing or missing returns -1, and then no cut is preset for this job.
            int r = getCutMode();
            if (r!=-1)
                presetCutPaper(cutMode);
            prnBitmap.invoke(printManagerInstance, bitmap);
            startPrint();

            LogStaticWrapper.getLog().v("Print Success...");
            if (listener != null) listener.onSuccess();
        } catch (Exception e) {
            try {
                // Maps the native byte to a result code. If the cause has no exceptionCode field,
                // the job is reported as an init failure instead.
                String errMsg = getErrorMessage( e.getCause());
                if (listener != null) listener.onError(new ProcessResult( errMsg ));
            } catch (Exception e1) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
                if (listener != null) listener.onError(new ProcessResult("Printer Init", "Printer Init Fail"));
            }
        }

    }

    /**
     * Reads the public byte field named exceptionCode by reflection. A null t or a missing field
     * throws, and callers treat that as an unmapped failure.
     */
    private static byte getExceptionCode(Throwable t) throws NoSuchFieldException, IllegalAccessException {
        return t.getClass().getField("exceptionCode").getByte(t);
    }

    /**
     * Unmapped codes become "Printer Error", which is passed as the code of a ProcessResult.
     */
    private static String getErrorMessage(Throwable t) throws NoSuchFieldException, IllegalAccessException {
        byte code = getExceptionCode(t);
        String errMsg;
        if (ERROR_CODE_MSG_MAP.containsKey((int) code)) {
            errMsg = ERROR_CODE_MSG_MAP.get((int) code);
        } else {
            LogStaticWrapper.getLog().e("Print Error:" + (int) code);
            errMsg = "Printer Error";
        }
        LogStaticWrapper.getLog().e("Print Error:" + errMsg);
        return errMsg;
    }

    /**
     * After prnStart, polls every 100 ms while the status is BUSY, for at most about 3 seconds. A
     * printer busy for 1 second is polled about 10 times; one still busy at 3 seconds is left to
     * finish on its own.
     */
    private void startPrint() throws Exception {
        Object printManagerInstance = getPrintManager(context);
        Class<?> printManagerClass = printManagerInstance.getClass();
        Method prnStart = printManagerClass.getMethod("prnStart");
        prnStart.invoke(printManagerInstance);
        long startTime = System.currentTimeMillis(); // 获取开始时间
        while (System.currentTimeMillis() - startTime < 3000 && getStatus() == PrinterStatus.BUSY)
            SystemClock.sleep(100); // 等待结束

    }

    /**
     * 设置打印灰度
     */
    public void setGray(int grey) {
        // The value is stored before the native call, so a failed call still affects later jobs,
        // which apply it again.
        this.grey = grey;
        LogStaticWrapper.getLog().v("Grey:" + grey);
        try {
            Object printManagerInstance = getPrintManager(context);
            Method prnSetGray = printManagerInstance.getClass().getMethod("prnSetGray", int.class);
            prnSetGray.invoke(printManagerInstance, grey);

        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * -1 means the cut-mode query is unavailable, not a cut mode.
     */
    private int getCutMode() {
        try {
            Object printManagerInstance = getPrintManager(context);
            Method prnGetCutMode = printManagerInstance.getClass().getMethod("prnGetCutMode");
            return (int) prnGetCutMode.invoke(printManagerInstance);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Any failure propagates into printBitmapInternal's error path and fails the job.
     */
    private void presetCutPaper(int cutMode) throws Exception {
        Object printManagerInstance = getPrintManager(context);
        Method prnPresetCutPaper = printManagerInstance.getClass().getMethod("prnPresetCutPaper", int.class);
        prnPresetCutPaper.invoke(printManagerInstance, cutMode);
    }

    private void initPrinter() throws Exception {
        Object printManagerInstance = getPrintManager(context);
        Method prnInit = printManagerInstance.getClass().getMethod("prnInit");
        prnInit.invoke(printManagerInstance);
    }

    /**
     * Loads the dex and resolves the static getInstance of the PrintManager class on each call.
     * Every failure surfaces as an exception to the caller.
     */
    private static Object getPrintManager(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.PrintManager").getMethod("getInstance")
                .invoke(null);
    }

    /**
     * Builds a white canvas paddedWidth wide and as tall as the source, then draws the source
     * desaturated at x = (paddedWidth - width) / 2. Integer division drops half a pixel, so 404
     * and 301 give an offset of 51.
     */
    static Bitmap padBitmapCentered(Bitmap bitmap, int paddedWidth) {

        Bitmap paddedBmp = Bitmap.createBitmap(paddedWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( paddedBmp );
        canvas.drawColor(Color.WHITE);

        ColorMatrix toWhiteBg = new ColorMatrix();
        toWhiteBg.setSaturation(0);
        ColorMatrixColorFilter c1 = new ColorMatrixColorFilter(toWhiteBg);
        Paint paint = new Paint();
        paint.setColorFilter(c1);
        paint.setColor(Color.WHITE);
        canvas.drawRect( 0, 0, paddedWidth, bitmap.getHeight(), paint);

        Paint bmpPaint = new Paint();
        ColorMatrixColorFilter f2 = new ColorMatrixColorFilter(toWhiteBg);
        bmpPaint.setColorFilter(f2);
        int padWidth = (paddedWidth - bitmap.getWidth())/2;

        canvas.drawBitmap(bitmap, padWidth , 0, bmpPaint);
        return paddedBmp;
    }

    /**
     * Same as padBitmapCentered, but the source is drawn at x = paddedWidth - width, so its right
     * edge meets the canvas edge.
     */
    static Bitmap padBitmapRightAligned(Bitmap bitmap, int paddedWidth) {

        Bitmap paddedBmp = Bitmap.createBitmap(paddedWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( paddedBmp );
        canvas.drawColor(Color.WHITE);

        ColorMatrix toWhiteBg = new ColorMatrix();
        toWhiteBg.setSaturation(0);
        ColorMatrixColorFilter c1 = new ColorMatrixColorFilter(toWhiteBg);
        Paint paint = new Paint();
        paint.setColorFilter(c1);
        paint.setColor(Color.WHITE);
        canvas.drawRect( 0, 0, paddedWidth, bitmap.getHeight(), paint);

        Paint bmpPaint = new Paint();
        ColorMatrixColorFilter f2 = new ColorMatrixColorFilter(toWhiteBg);
        bmpPaint.setColorFilter(f2);
        canvas.drawBitmap(bitmap, paddedWidth-bitmap.getWidth(), 0, bmpPaint);
        return paddedBmp;
    }

    /**
     * Bitmap widths in pixels per model, used when text is rendered and when bitmaps are padded.
     */
    public interface RecommendWidth {
        int E500_RECOMMEND_WIDTH = 576;
        int E600Mini_RECOMMEND_WIDTH = 404;
        int E600_RECOMMEND_WIDTH = 404;
        int E700_RECOMMEND_WIDTH = 576;
        int E800_RECOMMEND_WIDTH = 576;
        int A920_RECOMMEND_WIDTH = 404;
        int A920Pro_RECOMMEND_WIDTH = 404;
        int A920MAX_RECOMMEND_WIDTH = 404;
        int A930_RECOMMEND_WIDTH = 404;
        int A80_RECOMMEND_WIDTH = 404;
        int A800_RECOMMEND_WIDTH = 404;
        int A910S_RECOMMEND_WIDTH = 404;
        int SK600_RECOMMEND_WIDTH = 576;
        int SK700_RECOMMEND_WIDTH = 576;
        int SK800_RECOMMEND_WIDTH = 576;

        /**
         * Keyed by exact Build.MODEL; a lookup for any other model returns null.
         */
        Map<String, Integer> MODEL_MAP_RECOMMEND_WIDTH = new HashMap<String, Integer>() {
            {
                put("A920", A920_RECOMMEND_WIDTH);
                put("A920Pro", A920Pro_RECOMMEND_WIDTH);
                put("A920MAX", A920MAX_RECOMMEND_WIDTH);
                put("A930", A930_RECOMMEND_WIDTH);
                put("E500", E500_RECOMMEND_WIDTH);
                put("E600", E600_RECOMMEND_WIDTH);
                put("E700", E700_RECOMMEND_WIDTH);
                put("E800", E800_RECOMMEND_WIDTH);
                put("A80", A80_RECOMMEND_WIDTH);
                put("SK600", SK600_RECOMMEND_WIDTH);
                put("SK700", SK700_RECOMMEND_WIDTH);
                put("SK800", SK800_RECOMMEND_WIDTH);
                put("A800", A800_RECOMMEND_WIDTH);
                put("A910S", A910S_RECOMMEND_WIDTH);
                put("E600M", E600Mini_RECOMMEND_WIDTH);

            }
        };
    }

    public interface GreyLevel {
        int TWO_LAYER_THERMAL = 3;
        int HIGHER_TWO_LAYER_THERMAL = 4;
        /**
         * The starting value of the grey field.
         */
        int DEFAULT = HIGHER_TWO_LAYER_THERMAL;
        int STANDARD = 1;

        int LOWEST_PERCENTAGE = 50;
        int HIGHEST_PERCENTAGE = 500;
    }

    /**
     * Passed to prnCutPaper and prnPresetCutPaper; DO_NOT_CUT is the default outside cutJamModels.
     */
    public interface CutMode {
        int PARTIAL_PAPER_CUT = 1;
        int FULL_PAPER_CUT = 0;
        int DO_NOT_CUT = -1;
    }

    /**
     * Compared against getStatus; BUSY keeps startPrint's wait loop going.
     */
    public interface PrinterStatus {
        int SUCCESS = 0;
        int BUSY = 1;
        int OUT_OF_PAPER = 2;
        int PRINT_DATA_PACKET_ERROR = 3;
        int MALFUNCTIONS = 4;
        int OVER_HEATS = 8;
        int VOLTAGE_IS_TOO_LOW = 9;

        /**
         * printer unfinished
         */
        int UNFINISHED = 0XF0;
        /**
         * printer cut jam's error
         */
        int CUT_JAM_ERROR = 0XFA;
        /**
         * printer cover openning's error
         */
        int COVER_OPEN_ERROR = 0XFB;
        /**
         * printer have not installed font library
         */
        int NOT_INSTALLED_FONT_LIBRARY = 0XFC;
        /**
         * data package is too long
         */
        int DATA_PACKAGE_IS_TOO_LONG = 0XFE;
    }

    /**
     * The print paths wrap this interface and count their latch down on either callback, so a job
     * releases the lock as soon as one of them fires.
     */
    public interface PrintListener {

        void onError(ProcessResult ret);

        void onSuccess();
    }

}
