/*
 * Wraps a port-manager class that is loaded at run time and bound to the one channel byte given to
 * the constructor. The constructor picks a class loader, obtains the singleton through getInstance
 * and caches one Method handle per port operation. If any step fails, it only logs, and the
 * unresolved fields stay null, so later calls fail inside their own catch blocks. Each port method
 * invokes its cached Method with the channel, and getExceptionCode turns a cause carrying an int
 * exceptionCode into an ERROR_ constant. portRecvs pauses 30 ms on every call, and portSend pauses
 * 30 ms after a successful send.
 */
package com.pax.poscomm.posapi;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.pax.poscomm.posapi.internal.MapBuilder;
import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.ClassUtils;
import com.pax.poscomm.utils.CommLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@Keep
public class POSApiPortManager {
    // These values define the com port number.
    public static final byte COM1_CHANNEL = 0;
    public static final byte COM2_CHANNEL = 1;
    public static final byte PINPAD_CHANNEL = 3;
    public static final byte Q20_CHANNEL = 19;
    public static final byte USBDEV_CHANNEL = 11;

    // ErrCode
    public static final int ERROR_CHANNEL_IS_OCCUPIED = -116;
    public static final int ERROR_CHANNEL_ISNOT_OPEN = -103;
    public static final int ERROR_DEVICE_NOT_FIND = -216;
    public static final int ERROR_INVALID_CHANNEL_NUMBER = -202;
    public static final int ERROR_NO_AVAILABLE_PORTS = -205;
    public static final int ERROR_TIMEOUT_RECEIVING_DATA = -101;
    /**
     * Maps raw codes from the loaded library's exceptions to this class's ERROR_ values;
     * getExceptionCode turns any raw code not listed here into -99.
     */
    private static final Map<Integer, Integer> EXCEPTION_CODE_MAP = MapBuilder.<Integer, Integer>create()
            .put(-16, ERROR_CHANNEL_IS_OCCUPIED)
            .put(3, ERROR_CHANNEL_ISNOT_OPEN)
            .put(16, ERROR_DEVICE_NOT_FIND)
            .put(2, ERROR_INVALID_CHANNEL_NUMBER)
            .put(5, ERROR_NO_AVAILABLE_PORTS)
            .put(-255, ERROR_TIMEOUT_RECEIVING_DATA)
            .build();
    /**
     * Holds text for every mapped ERROR_ value plus -99, the value getExceptionCode returns for
     * unmapped raw codes.
     */
    public static final Map<Integer, String> EXCEPTION_CODE_MSG_MAP = MapBuilder.<Integer, String>create()
            .put(ERROR_CHANNEL_IS_OCCUPIED, "CHANNEL IS OCCUPIED")
            .put(ERROR_CHANNEL_ISNOT_OPEN, "CHANNEL IS NOT OPEN")
            .put(ERROR_DEVICE_NOT_FIND, "DEVICE NOT FIND")
            .put(ERROR_INVALID_CHANNEL_NUMBER, "INVALID CHANNEL NUMBER")
            .put(ERROR_NO_AVAILABLE_PORTS, "NO AVAILABLE PORTS")
            .put(ERROR_TIMEOUT_RECEIVING_DATA, "TIMEOUT RECEIVING DATA")
            .put(-99, "UNKNOWN ERROR")
            .build();

    private byte portChannel;

    /**
     * Singleton returned by getInstance; it stays null if the constructor failed before reaching
     * that step.
     */
    private Object portManagerInstance;
    private Method portOpenMethod;
    private Method portCloseMethod;
    private Method portRecvsMethod;
    private Method portSendsMethod;
    private Method portResetMethod;
    private Method portAvailableDataLenMethod;

    public POSApiPortManager(Context context, byte channel) {
        portChannel = channel;
        try {
            ClassLoader loader;
            // When this class can be found, its static loadDex(Context) supplies the class loader;
            // otherwise the loader comes from this package's NeptuneBase.
            Class<?> posLinkClz = ClassUtils.getClass("com.pax.poslink.peripheries.NeptuneBase");
            if (posLinkClz != null) {
                CommLog.v("Try load poslink PosApi");
                loader = (ClassLoader) posLinkClz.getMethod("loadDex", Context.class).invoke(null, context);
            } else {
                loader = NeptuneBase.loadDex(context);
            }
            Class<?> portManagerClass = loader.loadClass("com.pax.api.PortManager");
            portManagerInstance = portManagerClass.getMethod("getInstance").invoke(null);

            portOpenMethod = portManagerClass.getMethod("portOpen", byte.class, String.class);
            portCloseMethod = portManagerClass.getMethod("portClose", byte.class);
            portRecvsMethod = portManagerClass.getMethod("portRecvs", byte.class, int.class, int.class);
            portSendsMethod = portManagerClass.getMethod("portSends", byte.class, byte[].class);
            portResetMethod = portManagerClass.getMethod("portReset", byte.class);
            portAvailableDataLenMethod = portManagerClass.getMethod("portAvailableDataLen", byte.class);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Reads the public int field exceptionCode from the cause by reflection and throws if that
     * field is absent; callers swallow that and use their own fallback. Example: raw 3 maps to
     * -103, while an unlisted raw 7 is logged and gives -99.
     */
    private static int getExceptionCode(Throwable t) throws NoSuchFieldException, IllegalAccessException {
        Field loadErrorCodeField = t.getClass().getField("exceptionCode");
        int errCode = loadErrorCodeField.getInt(t);
        if (!EXCEPTION_CODE_MAP.containsKey(errCode)) {
            CommLog.e("PortManager Error=" + errCode);
            return -99;
        } else {
            return EXCEPTION_CODE_MAP.get(errCode);
        }
    }

    public int portAvailableDataLen() {
        try {
            // Returns 0 on any failure, including an unresolved method, so a failure looks the
            // same as an empty buffer.
            return (int) portAvailableDataLenMethod.invoke(portManagerInstance, portChannel);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            return 0;
        }
    }

    public void portClose() {
        try {
            portCloseMethod.invoke(portManagerInstance, portChannel);
        } catch (Exception e) {
            // Method.invoke wraps the target's exception in InvocationTargetException, so the
            // library's exception and its exceptionCode are in getCause.
            if (e.getCause() != null) {
                try {
                    int errCode = getExceptionCode(e.getCause());

                    // On close, an invalid-channel error is dropped without logging; every other
                    // failure is logged.
                    if (errCode == ERROR_INVALID_CHANNEL_NUMBER) {
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Returns 0 on success, the mapped ERROR_ value or -99 when the cause has exceptionCode, and
     * otherwise -1 after logging.
     */
    public int portOpen(String baud) {
        try {
            portOpenMethod.invoke(portManagerInstance, portChannel, baud);
            return 0;
        } catch (Exception e) {
            if (e.getCause() != null) {
                try {
                    return getExceptionCode(e.getCause());
                } catch (Exception ignored) {
                }
            }
            CommLog.exceptionLog(e);
            return -1;
        }
    }

    public byte[] portRecvs(int maxLen, int timeoutMills) {
        try {
            return (byte[]) portRecvsMethod.invoke(portManagerInstance, portChannel, maxLen, timeoutMills);
        } catch (Exception e) {
            if (e.getCause() != null) {
                try {
                    int errCode = getExceptionCode(e.getCause());
                    // Timeouts and unknown errors are treated as "no data"
                    if (errCode == ERROR_TIMEOUT_RECEIVING_DATA || errCode == -99) {
                        return new byte[0];
                    }
                } catch (Exception ignored) {
                }
            }
            CommLog.exceptionLog(e);
        } finally {
            // The finally block also runs on the early returns, so every receive call takes at
            // least 30 ms.
            SystemClock.sleep(30);
        }
        // Reached after a logged failure that was neither a timeout nor unmapped, so the caller
        // sees the same empty array as for a timeout.
        return new byte[0];
    }

    public int portReset() {
        try {
            portResetMethod.invoke(portManagerInstance, portChannel);
            return 0;
        } catch (Exception e) {
            if (e.getCause() != null) {
                try {
                    int errCode = getExceptionCode(e.getCause());
                    // A not-open error is an expected reset result and is returned quietly; every
                    // other mapped code is logged and then returned as well.
                    if (errCode != ERROR_CHANNEL_ISNOT_OPEN) {
                        CommLog.exceptionLog(e);
                    }
                    return errCode;
                } catch (Exception ignored) {
                }
            }
            // With no cause, or no readable exceptionCode, reset reports 0 as if it had succeeded,
            // and nothing is logged.
            return 0;
        }
    }

    public void portSend(final byte[] data) {
        try {
            portSendsMethod.invoke(portManagerInstance, portChannel, data);
            // The pause only follows a successful send; a failed send is logged and is not
            // reported to the caller.
            SystemClock.sleep(30);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }
}
