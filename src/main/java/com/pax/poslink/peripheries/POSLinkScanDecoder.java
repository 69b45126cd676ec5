/*
 * Decodes barcode image bytes through a scanner class that is loaded at runtime and called by
 * reflection, and lets callers turn single barcode formats on or off. One shared instance holds
 * the scanner object that init creates. decode, disableFormat, enableFormat and release each call
 * checkInitialized first, so init must succeed before any of them, and release clears the object
 * again. Format names map to integer codes handed to the scanner. UPC-A and UPC-E are kept as
 * aliases of one UPC code, so one of them can be filtered out of decode results here while the
 * scanner still reads UPC.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.bridge.MapBuilder2;
import com.pax.poslink.bridge.TaskExecutor;
import com.pax.poslink.util.ArrayUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class POSLinkScanDecoder {

    /**
     * Maps sub-format names to the scanner format they share; UPC-A and UPC-E both map to "UPC",
     * which has one code in formatCodes.
     */
    private static final Map<String, String> formatAliases;
    private final static Map<String, Integer> formatCodes;
    private static POSLinkScanDecoder instance;

    static {
        formatAliases = MapBuilder2.<String, String>newBuilder()
                .put("UPC-A", "UPC")
                .put("UPC-E", "UPC")
                .build();

        // Format name to the integer passed to enableCodec or disableCodec; enableFormat and
        // disableFormat return without a call for names missing here.
        formatCodes = MapBuilder2.<String, Integer>newBuilder()
                .put("UPC", 0x01)
                .put("C39", 0x02)
                .put("C128", 0x03)
                .put("I25", 0x04)
                .put("C93", 0x05)
                .put("GS1 DATABAR", 0x06)
                .put("MSI", 0x07)
                .put("CODEBLOCK F", 0x08)
                .put("PDF417", 0x09)
                .put("MICROPDF", 0x0A)
                .put("MAXICODE", 0x0B)
                .put("QR CODE", 0x0C)
                .put("DATA MATRIX", 0x0D)
                .put("AZTEC", 0x0E)
                .put("HAXIN", 0x0F)
                .put("MATRIX 25", 0x10)
                .put("TRIOPTIC", 0x11)
                .put("STRAIGHT 25", 0x12)
                .put("TELEPEN", 0x13)
                .put("C11", 0x14)
                .put("NEC25", 0x15)
                .put("CodaBar", 0x16)
                .put("HK25", 0x17)
                .put("POSTAL", 0x18)
                .build();
    }

    private final Context context;
    /**
     * Scanner object set by init and cleared by release; null means not initialised, which
     * checkInitialized turns into an IllegalAccessError.
     */
    private Object scannerInstance;
    /**
     * Alias names the caller disabled; decode drops results whose normalised format is listed.
     * Only names that are keys of formatAliases are ever added.
     */
    private List<String> disabledFormats = new ArrayList<String>(8);

    private POSLinkScanDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Calls the class's static no-argument getInstance; the null receiver works only because that
     * method is static.
     */
    private static Object getScannerInstance(Class<?> cls) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = cls.getMethod("getInstance");
        Object instance = method.invoke(null);
        return instance;
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized POSLinkScanDecoder getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkScanDecoder(context);
        }
        return instance;
    }

    /**
     * Runs decode on the TaskExecutor and passes its result to the callback from that task;
     * scanner failures reach the callback as a DecodeResult with null fields.
     */
    public void asyncDecode(final byte[] data, final DecodeCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onDecoded(POSLinkScanDecoder.this.decode(data));
            }
        });
    }

    /**
     * Calls startDecode(byte[]) on the scanner and reads getFormat and getContent from the object
     * it returns. A null result, a disabled alias format or any exception thrown inside the try
     * all yield a DecodeResult with both fields null.
     */
    public DecodeResult decode(byte[] data) {
        checkInitialized();
        try {
            Method method = scannerInstance.getClass().getMethod("startDecode", new Class[] { byte[].class });
            Object pamsScanResult = method.invoke(scannerInstance, new Object[]{data});
            if (pamsScanResult == null) {
                return new DecodeResult(null, null);
            }
            Method methodGetFormat = pamsScanResult.getClass().getMethod("getFormat");
            Object format = methodGetFormat.invoke(pamsScanResult);
            Method methodGetContent = pamsScanResult.getClass().getMethod("getContent");
            Object content = methodGetContent.invoke(pamsScanResult);

            // The DecodeResult constructor refines "UPC" into UPC-A or UPC-E by content length, so
            // the disabled check below sees the specific alias.
            DecodeResult result = new DecodeResult(format == null ? null : (String) format,
                    content == null ? null : (String) content);
            // Example: after disableFormat("UPC-E"), a 12-character UPC result becomes UPC-A and
            // is returned, while an 8-character one starting with "0" becomes UPC-E and is
            // dropped.
            if (disabledFormats.contains(result.getFormat())) {
                return new DecodeResult(null, null);
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().e(e.getMessage());
            return new DecodeResult(null, null);
        }
    }

    /**
     * Alias names are recorded locally, and disableCodec for their shared format is sent only once
     * every alias of it is disabled; other known names are disabled at once.
     */
    public void disableFormat(String format) {
        checkInitialized();
        LogStaticWrapper.getLog().v("Disable:" + format);

        if (formatAliases.containsKey(format)) {
            if (!disabledFormats.contains(format)) {
                disabledFormats.add(format);
            }
            format = formatAliases.get(format);
            // Collects every alias key mapped to this format, for "UPC" both UPC-A and UPC-E.
            List<String> aliases = ArrayUtil.getKeyListFromValue(formatAliases, format);
            // Example: disabling only UPC-A returns here and leaves UPC on in the scanner;
            // disabling UPC-E as well completes the list, and code 0x01 is sent to disableCodec.
            if (!ArrayUtil.listContainsSubList(disabledFormats, aliases)) {
                return;
            }
        }
        Integer valueObj = formatCodes.get(format);
        if (valueObj == null) {
            return;
        }
        try {
            // The scanner class is loaded and getInstance is called again here rather than reading
            // the scannerInstance field.
            Class<?> cls = loadScannerClass(context);
            Object scannerInstance = getScannerInstance(cls);
            Method method = scannerInstance.getClass().getMethod("disableCodec", int.class);
            method.invoke(scannerInstance, valueObj);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Enabling an alias removes it from the local filter and always enables the shared code, so
     * the other alias, if disabled, is held back only by decode's filter.
     */
    public void enableFormat(String format) {
        checkInitialized();
        LogStaticWrapper.getLog().v("Enable:" + format);

        if (formatAliases.containsKey(format)) {
            disabledFormats.remove(format);
            format = formatAliases.get(format);
        }

        Integer valueObj = formatCodes.get(format);
        if (valueObj == null) {
            return;
        }

        try {
            Class<?> cls = loadScannerClass(context);
            Object scannerInstance = getScannerInstance(cls);
            Method method = scannerInstance.getClass().getMethod("enableCodec", int.class);
            method.invoke(scannerInstance, valueObj);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Loads the scanner, stores it in scannerInstance and then calls its init(Context, int, int);
     * any exception is logged and gives false. The field is set before that call, so it stays set
     * even when the call throws.
     */
    public boolean init(int width, int height) {
        LogStaticWrapper.getLog().v("Init scanner decoder:Width=" + width + ", Height=" + height);
        try {
            Class<?> cls = loadScannerClass(context);
            scannerInstance = getScannerInstance(cls);

            Method method = scannerInstance.getClass().getMethod("init", new Class[] { Context.class , int.class, int.class });
            method.invoke(scannerInstance, new Object[] { context, width, height });
            return true;

        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Calls unInit, logging any failure, and clears scannerInstance in either case, so init is
     * needed again before decode or format changes.
     */
    public synchronized void release() {
        checkInitialized();
        LogStaticWrapper.getLog().v("Release scanner decoder");
        try {
            Method method = scannerInstance.getClass().getMethod("unInit");
            method.invoke(scannerInstance);
        } catch (Exception e) {
            logException(e);
        }

        scannerInstance = null;
    }

    private void checkInitialized() {
        if (scannerInstance == null) {
            // IllegalAccessError is an Error, so the catch (Exception) blocks in this class do not
            // intercept it; it reaches the caller.
            throw new IllegalAccessError("init() is not called!");
        }
    }

    /**
     * Loads the decoder class through the class loader that NeptuneBase.loadDex returns.
     */
    private Class<?> loadScannerClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.scanner.lite.ScannerManagerLite");
    }

    private static void logException(Exception e) {
        e.printStackTrace();
        LogStaticWrapper.getLog().exceptionLog(e);
    }

    public interface DecodeCallback {

        void onDecoded(DecodeResult decodeResult);
    }

    /**
     * Holds a format and content pair; both are null when nothing was decoded, the format was
     * filtered out or decoding failed.
     */
    public static class DecodeResult {

        private String format;
        private String content;

        /**
         * Refines "UPC": 12 characters gives UPC-A, and 7 or 8 characters starting with 0 or 1
         * gives UPC-E. Any other length stays "UPC", and other formats or null content pass
         * unchanged.
         */
        private static String normalizeFormat(String format, String content) {
            if ("UPC".equals(format) && content != null) {
                if (content.length() == 12) {
                    format = "UPC-A";
                } else if ((content.length() == 7 || content.length() == 8)
                        && (content.startsWith("0") || content.startsWith("1"))) {

                    format = "UPC-E";

                }
            }
            return format;
        }

        public String getContent() {
            return content;
        }

        public String getFormat() {
            return format;
        }

        private DecodeResult(String format, String content) {
            this.format = normalizeFormat(format, content);
            this.content = content;
        }
    }
}
