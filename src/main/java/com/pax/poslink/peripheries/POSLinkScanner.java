/*
 * Opens, starts and closes a barcode scanner of one of three types chosen at creation. LASER goes
 * through POSLinkScannerHw and reads synchronously. FRONT and REAR use a ScannerManager class
 * loaded at runtime and called by reflection, and their results arrive through a dynamic proxy
 * that turns the scanner's listener callbacks into this class's listener interfaces. open and
 * close report ProcessResult code and message pairs, and the barcode map and settings calls always
 * go to POSLinkScannerHw whatever the type.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.text.TextUtils;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.entity.ScanResult;
import com.pax.poslink.exceptions.PaxScannerHwException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class POSLinkScanner {

    private final Context context;
    /**
     * One of the ScannerType constants, checked in getPOSLinkScanner; it picks the laser path or
     * the camera path in open, close and startScan.
     */
    private String scannerType;

    private POSLinkScanner(Context context, String scannerType) {
        this.context = context.getApplicationContext();
        this.scannerType = scannerType;
    }

    /**
     * Package-visible entry that ScanListenerProxy uses to log scanned content in masked form.
     */
    static String maskData(String data) {
        return maskString(data);
    }

    /**
     * Keeps the first and last characters around six asterisks, so "12345" gives "1******5";
     * strings of length 2 or less become "****". Null input throws a NullPointerException, which
     * this catch does not handle.
     */
    private static String maskString(String data) {
        try {
            return data.length() > 2
                    ? data.charAt(0) + "******" + data.charAt(data.length() - 1)
                    : "****";
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "******";
        }
    }

    /**
     * Builds a new object on each call; only FRONT, REAR and LASER are accepted, and any other
     * value, null included, throws IllegalArgumentException.
     */
    public static synchronized POSLinkScanner getPOSLinkScanner(Context context, String scannerType) {
        List<String> TYPES = Arrays.asList(ScannerType.FRONT, ScannerType.REAR, ScannerType.LASER);
        if (!TYPES.contains(scannerType)) {
            throw new IllegalArgumentException("Invalid ScannerType");
        }
        return new POSLinkScanner(context.getApplicationContext(), scannerType);
    }

    /**
     * 设置条形码扫描方式
     *
     * @return true if success otherwise false
     */
    public static boolean setScanResultMode(Context context, int mode) {
        // Calls the static MiscSettings.setScanResultMode(int) through the class loader from
        // NeptuneBase.loadDex; any failure, including a missing class, gives false.
        try {
            Class<?> cls = NeptuneBase.loadDex(context).loadClass("com.pax.api.MiscSettings");
            Method method = cls.getMethod("setScanResultMode", int.class);
            method.invoke(null, mode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
            return false;
        }
    }

    /**
     * 关闭扫码设备
     */
    public ProcessResult close() {
        // Laser scanners close through POSLinkScannerHw, and a PaxScannerHwException is reported
        // as not found.
        if (ScannerType.LASER.equals(scannerType)) {
            try {
                POSLinkScannerHw.getInstance(context).scanClose();
                return new ProcessResult("000000", "OK");
            } catch (PaxScannerHwException e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                return new ProcessResult("209900", "Not Found. May Not Supported");
            }
        }

        LogStaticWrapper.getLog().v("Close Scan...");
        Object scannerManager = loadScannerManager(context);
        if (scannerManager == null) {
            return new ProcessResult("209900", "Not Found. May Not Supported");
        }

        try {
            // Stops any scan in progress before closing; any exception from either call is logged
            // and mapped to 209900.
            Method method = scannerManager.getClass().getMethod("scanStop");
            method.invoke(scannerManager);

            method = scannerManager.getClass().getMethod("scanClose");
            method.invoke(scannerManager);

            return new ProcessResult("000000", "OK");

        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return new ProcessResult("209900", "Not Found. May Not Supported");
        }
    }

    /**
     * Returns null when POSLinkScannerHw throws.
     */
    public Map<String, Integer> getBarcodeMap() {
        try {
            return POSLinkScannerHw.getInstance(context).getBarcodeMap();
        } catch (PaxScannerHwException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return null;
        }
    }

    public Map<String, String> getScannerSettings() {
        try {
            return POSLinkScannerHw.getInstance(context).getScannerSettings();
        } catch (PaxScannerHwException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return null;
        }
    }

    /**
     * 打开扫码设备
     */
    public ProcessResult open() {
        // A failed laser open reports 209902, while a camera scanner that cannot be loaded reports
        // 209900.
        if (ScannerType.LASER.equals(scannerType)) {
            try {
                POSLinkScannerHw.getInstance(context).scanOpen();
                return new ProcessResult("000000", "OK");
            } catch (PaxScannerHwException e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                return new ProcessResult("209902", "Open Scanner Fail");
            }
        }

        LogStaticWrapper.getLog().v("Open Scan...");
        Object scannerManager = loadScannerManager(context);
        if (scannerManager == null) {
            return new ProcessResult("209900", "Not Found. May Not Supported");
        }

        try {
            Method method = scannerManager.getClass().getMethod("scanOpen");
            // scanOpen returns a boolean; false gives 209902, as does an exception.
            boolean result = (boolean) method.invoke(scannerManager);

            if (result) {
                // After a successful open this picks the camera: true only for FRONT, so REAR
                // passes false.
                method = scannerManager.getClass().getMethod("setUseFrontCcd", boolean.class);
                method.invoke(scannerManager, ScannerType.FRONT.equals(scannerType));
                return new ProcessResult("000000", "OK");

            } else {
                return new ProcessResult("209902", "Open Scanner Fail");
            }

        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return new ProcessResult("209902", "Open Scanner Fail");
        }
    }

    public void setBarcodeMap(Map<String, Integer> barcodeMap) {
        try {
            POSLinkScannerHw.getInstance(context).setBarcodeMap(barcodeMap);
        } catch (PaxScannerHwException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public void setScannerSettings(Map<String, String> scannerSettings) {
        try {
            POSLinkScannerHw.getInstance(context).setScannerSettings(scannerSettings);
        } catch (PaxScannerHwException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    @Deprecated
    public void start(ScannerListener listener) {
        startScan(listener);
    }

    /**
     * onFinish is called on every path except a successful camera scanStart, where it arrives
     * later through the proxy on completion or cancel.
     */
    private void startScan(final IBaseScanListener listener) {
        LogStaticWrapper.getLog().v("Start Scan...");
        if (ScannerType.LASER.equals(scannerType)) {
            try {
                // Blocks for up to 10,000 ms for one laser read. IScanListener gets the ScanResult
                // and other listeners get its content string, and onFinish follows even when the
                // read threw.
                ScanResult scanResult = POSLinkScannerHw.getInstance(context).scanRead(1000 * 10);
                String content = scanResult.getContent();
                if (listener instanceof IScanListener) {
                    listener.onRead(scanResult);
                } else {
                    listener.onRead(content);
                }
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            listener.onFinish();
            return;
        }

        // If the manager cannot be loaded, the listener gets onFinish only.
        Object scannerManager = loadScannerManager(context);
        if (scannerManager == null) {
            listener.onFinish();
            return;
        }

        try {
            // Loads the scanner's listener interface from the manager's own class loader, so the
            // proxy implements the type scanStart expects.
            Class<?> clsScanListener = scannerManager.getClass().getClassLoader().loadClass("com.pax.api.scanner.ScannerListener");

            final ScanListenerProxy proxy = new ScanListenerProxy(listener);

            // Creates an object of that interface whose every method call goes to
            // ScanListenerProxy.invoke.
            Object proxyInst = Proxy.newProxyInstance(clsScanListener.getClassLoader(),
                    new Class<?>[] {clsScanListener}, proxy);

            Method method = scannerManager.getClass().getMethod("scanStart", clsScanListener);

            method.invoke(scannerManager, proxyInst);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            listener.onFinish();
        }
    }

    public void start(IScanListener listener) {
        startScan(listener);
    }

    /**
     * Resolves ScannerManager.getInstance(Context) by reflection; any failure returns null, which
     * callers report as not found or treat as end of scan.
     */
    private static Object loadScannerManager(Context context) {
        try {
            Class<?> cls = NeptuneBase.loadDex(context).loadClass("com.pax.api.scanner.ScannerManager");
            Method method = cls.getMethod("getInstance", Context.class);
            return method.invoke(null, context);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return null;
        }
    }

    public interface ScannerType {

        public static final String FRONT = "FRONT";
        public static final String REAR = "REAR";
        public static final String LASER = "LASER";
    }

    /**
     * Listener that receives a ScanResult carrying both format and content.
     */
    public interface IScanListener extends IBaseScanListener<ScanResult> {
        void onFinish();

        void onRead(ScanResult result);
    }

    private interface IBaseScanListener<T> {
        void onFinish();

        void onRead(T data);
    }

    /**
     * Older listener that receives only the content string.
     */
    @Deprecated
    public interface ScannerListener extends IBaseScanListener<String> {

        @Deprecated
        void onRead(String content);

        void onFinish();
    }

    /**
     * Dispatches the scanner's listener calls by method name: scanOnRead becomes onRead, and
     * scanOnComplete and scanOnCancel both become onFinish. Calls with any other name do nothing,
     * and every call returns null.
     */
    private static class ScanListenerProxy implements InvocationHandler {
        private IBaseScanListener listener;

        public ScanListenerProxy(IBaseScanListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();

            if (methodName.equals("scanOnComplete")) {
                LogStaticWrapper.getLog().v("Scan Success ...");
                listener.onFinish();

            } else if (methodName.equals("scanOnRead")) {
                // The scanner's result object is read through reflection, getContent always and
                // getFormat only for IScanListener.
                Object pamsScanResult = args[0];
                Class<?> cls = pamsScanResult.getClass();

                Method method2 = cls.getMethod("getContent");
                String content = (String) method2.invoke(pamsScanResult);

                // Only the length and masked form of the content are logged, and nothing is logged
                // for null or empty content.
                if (!TextUtils.isEmpty(content)) {
                    LogStaticWrapper.getLog().v("Scan Read: length=" + content.length() + ", data=" +
                            POSLinkScanner.maskData(content));
                }

                if (listener instanceof IScanListener) {
                    method2 = cls.getMethod("getFormat");
                    final String format = (String) method2.invoke(pamsScanResult);
                    LogStaticWrapper.getLog().v("Scan Read: format=" + format);
                    listener.onRead(new ScanResult(format, content));

                } else {
                    listener.onRead(content);
                }

            } else if (methodName.equals("scanOnCancel")) {
                LogStaticWrapper.getLog().v("Scan Aborted ...");
                listener.onFinish();
            }

            return null;
        }
    }
}
