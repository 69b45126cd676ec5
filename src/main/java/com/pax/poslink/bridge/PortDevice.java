/*
 * Drives a port through a PortManager loaded by reflection from a dex that NeptuneBase supplies,
 * passing the one channel given at construction to every call. Failures from the manager carry a
 * numeric exceptionCode, which getErrorCode maps through errorCodes into this class's negative
 * codes; errorMessages holds the text for those codes. Most methods absorb failures: open and
 * reset return a code, close and sendSafely log, receive returns an empty array and isTxPoolIdle
 * returns false. Only send lets the reflection exception propagate.
 */
package com.pax.poslink.bridge;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class PortDevice {
    private Object portManager;
    private Method portOpenMethod;
    private Method portCloseMethod;
    private Method portRecvsMethod;
    private Method portSendsMethod;
    private Method portResetMethod;
    private Method txPoolCheckMethod;
    private byte channel;

    /**
     * Maps raw manager codes to this class's codes; for example, raw 3 becomes -103, which
     * errorMessages reads as CHANNEL IS NOT OPEN.
     */
    private static final Map<Integer, Integer> errorCodes = MapBuilder.create()
            .put(Integer.valueOf(-16), Integer.valueOf(-116))
            .put(Integer.valueOf(3), Integer.valueOf(-103))
            .put(Integer.valueOf(16), Integer.valueOf(-216))
            .put(Integer.valueOf(2), Integer.valueOf(-202))
            .put(Integer.valueOf(5), Integer.valueOf(-205))
            .put(Integer.valueOf(-255), Integer.valueOf(-101))
            .build();

    /**
     * -99 has no raw source in errorCodes; getErrorCode returns it for any raw code that is not
     * listed.
     */
    public static final Map<Integer, String> errorMessages = MapBuilder.create()
            .put(Integer.valueOf(-116), "CHANNEL IS OCCUPIED")
            .put(Integer.valueOf(-103), "CHANNEL IS NOT OPEN")
            .put(Integer.valueOf(-216), "DEVICE NOT FIND")
            .put(Integer.valueOf(-202), "INVALID CHANNEL NUMBER")
            .put(Integer.valueOf(-205), "NO AVAILABLE PORTS")
            .put(Integer.valueOf(-101), "TIMEOUT RECEIVING DATA")
            .put(Integer.valueOf(-99), "UNKNOWN ERROR")
            .build();


    public PortDevice(Context context, byte channel) {
        // Set before the try so the channel is known even when loading the manager fails.
        this.channel = channel;
        try {
            ClassLoader classLoader = NeptuneBase.loadDex(context);
            Class<?> portManager = classLoader.loadClass("com.pax.api.PortManager");
            this.portManager = portManager.getMethod("getInstance")
                    .invoke(null);
            this.portOpenMethod = portManager.getMethod("portOpen", byte.class, String.class);
            this.portCloseMethod = portManager.getMethod("portClose", byte.class);
            this.portRecvsMethod = portManager.getMethod("portRecvs", byte.class, int.class, int.class);
            this.portSendsMethod = portManager.getMethod("portSends", byte.class, byte[].class);
            this.portResetMethod = portManager.getMethod("portReset", byte.class);
            this.txPoolCheckMethod = portManager.getMethod("portTxPoolCheck", byte.class);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Returns 0 on success, the mapped code on a coded failure, or -1 when the cause has no
     * readable exceptionCode.
     */
    public int open(String port) {
        try {
            this.portOpenMethod.invoke(portManager, channel, port);
        } catch (Exception e) {
            try {
                // The cause is the manager's exception unwrapped from InvocationTargetException; a
                // null cause throws inside getErrorCode and lands in the -1 branch.
                return getErrorCode(e.getCause());
            } catch (Exception e1) {
                LogStaticWrapper.getLog().exceptionLog(e);
                return -1;
            }
        }
        return 0;
    }

    public void send(byte[] sendData) throws Exception {
        this.portSendsMethod.invoke(portManager, channel, sendData);
    }

    /**
     * A status byte of 0 means idle; any failure to query the pool reports not idle.
     */
    public boolean isTxPoolIdle() {
        byte status;
        try {
            status = ((Byte) this.txPoolCheckMethod.invoke(portManager, channel)).byteValue();
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return false;
        }
        return status == 0;
    }

    public int reset() {
        try {
            this.portResetMethod.invoke(portManager, channel);
        } catch (Exception e) {
            try {
                int errorCode = getErrorCode(e.getCause());
                // A channel that was never opened (-103) is expected here and is returned without
                // logging.
                if (errorCode != -103) {
                    LogStaticWrapper.getLog().exceptionLog(e);
                }
                return errorCode;
            } catch (Exception e1) {
                // An unreadable code is reported as success.
                return 0;
            }
        }
        return 0;
    }

    public void close() {
        try {
            this.portCloseMethod.invoke(portManager, channel);
        } catch (Exception e) {
            try {
                // An invalid channel number (-202) is ignored without logging.
                if (getErrorCode(e.getCause()) == -202) {
                    return;
                }
            } catch (Exception e1) {
                // the cause carries no error code; log the original failure below
            }
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public void sendSafely(byte[] data) {
        try {
            this.portSendsMethod.invoke(portManager, channel, data);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return;
        }
    }

    public byte[] receive(int timeout_ms, int recvRequiredLen) {
        try {
            return (byte[]) this.portRecvsMethod.invoke(portManager, channel, timeout_ms, recvRequiredLen);
        } catch (Exception e) {
            try {
                int errorCode = getErrorCode(e.getCause());
                // Timeouts and unmapped codes return an empty array quietly; every other failure
                // is logged first, so any failure yields an empty array.
                if (errorCode == -101 || errorCode == -99) {
                    return new byte[0];
                }
            } catch (Exception e1) {
                // the cause carries no error code; log the original failure below
            }
            LogStaticWrapper.getLog().exceptionLog(e);
            return new byte[0];
        }
    }

    /**
     * Throws when the cause lacks a public exceptionCode field, and callers catch that separately.
     * An unmapped raw code, say 7, is logged and becomes -99.
     */
    private static int getErrorCode(Throwable t) throws NoSuchFieldException, IllegalAccessException {
        Class<?> cls = t.getClass();
        Field f = cls.getField("exceptionCode");
        int error_code = f.getInt(t);
        if (!errorCodes.containsKey(error_code)) {
            LogStaticWrapper.getLog().e("PortManager Error=" + error_code);
            return -99;
        }
        return errorCodes.get(error_code);
    }
}
