/*
 * Bridges the base-system operations to a device class loaded at run time through
 * NeptuneBase.loadDex, using Java reflection. The constructor gets that class's singleton from its
 * static getInstance and caches one Method per operation. Each public method invokes its cached
 * Method on that singleton. Lookup failures are only logged, so later calls depend on construction
 * having succeeded. When a call fails, getExceptionCode reads the code from the cause's public
 * exceptionCode field, toBaseSystemError maps it to an EBaseSystemException, and the result is
 * thrown inside a BaseSystemException.
 */
package com.pax.poslink.bridge;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.exceptions.BaseSystemException;
import com.pax.poslink.exceptions.EBaseSystemException;
import com.pax.poslink.peripheries.BaseSystemManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseSystemProxy implements BaseSystemApi {
    private Method beepMethod;
    private Method beepFMethod;
    private Method ledControlMethod;
    private Method getBaseStatusMethod;
    private Method pciGetRandomMethod;
    private Method devNotifyLightMethod;
    private Method readSnMethod;
    /**
     * Singleton returned by getInstance; every cached Method is invoked on it, and it stays null
     * if loading fails.
     */
    private Object instance;

    public BaseSystemProxy(Context context) {
        try {
            ClassLoader jarDex = NeptuneBase.loadDex(context);
            Class clazz = jarDex.loadClass("com.pax.api.BaseSystemManager");

            instance = getSystemInstance(clazz);
            // Parameter types must match the device methods exactly, because getMethod looks them
            // up by signature. A mismatch throws NoSuchMethodException, which leaves this Method
            // and every one after it null.
            ledControlMethod = clazz.getMethod("ledControl", new Class[]{byte.class, byte.class});
            beepMethod = clazz.getMethod("beep");
            beepFMethod = clazz.getMethod("beepF", new Class[]{byte.class, int.class});
            getBaseStatusMethod = clazz.getMethod("getBaseStatus");
            pciGetRandomMethod = clazz.getMethod("pciGetRandom", new Class[]{int.class});
            devNotifyLightMethod = clazz.getMethod("devNotifyLight", new Class[]{byte.class, byte.class});
            readSnMethod = clazz.getMethod("readSN");
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    private static Object getSystemInstance(Class<?> mainClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = mainClass.getMethod("getInstance");
        //static
        return method.invoke(null);
    }

    @Override
    public boolean getBaseStatus() throws BaseSystemException {
        int status = 0;
        try {
            // Method.invoke wraps whatever the device method throws in InvocationTargetException,
            // which is why the catch reads e.getCause() to reach the device's own exception.
            status = (int) getBaseStatusMethod.invoke(instance);
        } catch (Exception e) {
            throw new BaseSystemException(toBaseSystemError(getExceptionCode(e.getCause())));
        }
        // Only a status of exactly 1 counts as true; 0 or any other value gives false.
        return status == 1;
    }

    public String readSn() throws BaseSystemException {
        String sn = "";
        try {
            // readSN must return a String or the cast fails; that ClassCastException has no cause,
            // so it maps through code -1.
            sn = (String) readSnMethod.invoke(instance);
        } catch (Exception e) {
            throw new BaseSystemException(toBaseSystemError(getExceptionCode(e.getCause())));
        }
        return sn;
    }

    /**
     * Maps a device error code to an EBaseSystemException, and any code not listed falls to
     * DEVICES_ERR_UNEXPECTED. Example: 99 gives DEVICES_ERR_CONNECT, and 42 gives
     * DEVICES_ERR_UNEXPECTED.
     */
    private EBaseSystemException toBaseSystemError(int error) {
        EBaseSystemException eBaseSystemException;
        switch (error) {
            // -1 is also what getExceptionCode returns when the cause has no readable
            // exceptionCode, so such failures surface as ERROR_CLOCK_CHIP.
            case -1:
                eBaseSystemException = EBaseSystemException.ERROR_CLOCK_CHIP;
                break;
            case 1:
                eBaseSystemException = EBaseSystemException.ERROR_YEAR;
                break;
            case 2:
                eBaseSystemException = EBaseSystemException.ERROR_MONTH;
                break;
            case 3:
                eBaseSystemException = EBaseSystemException.ERROR_DAY;
                break;
            case 4:
                eBaseSystemException = EBaseSystemException.ERROR_HOUR;
                break;
            case 5:
                eBaseSystemException = EBaseSystemException.ERROR_MIN;
                break;
            case 6:
                eBaseSystemException = EBaseSystemException.ERROR_SECOND;
                break;
            case 7:
                eBaseSystemException = EBaseSystemException.ERROR_TIME_LENGTH;
                break;
            case 16:
                eBaseSystemException = EBaseSystemException.ERROR_WRITE_CSN;
                break;
            case 97:
                eBaseSystemException = EBaseSystemException.DEVICES_ERR_UNEXPECTED;
                break;
            case 98:
                eBaseSystemException = EBaseSystemException.DEVICES_ERR_INVALID_ARGUMENT;
                break;
            case 99:
                eBaseSystemException = EBaseSystemException.DEVICES_ERR_CONNECT;
                break;
            case 100:
                eBaseSystemException = EBaseSystemException.DEVICES_ERR_NO_SUPPORT;
                break;
            case 101:
                eBaseSystemException = EBaseSystemException.DEVICES_ERR_NO_PERMISSION;
                break;
            case 102:
                eBaseSystemException = EBaseSystemException.ERROR_DISABLED;
                break;
            default:
                eBaseSystemException = EBaseSystemException.DEVICES_ERR_UNEXPECTED;
        }
        return eBaseSystemException;
    }

    @Override
    public void setLedControl(byte bitMap, BaseSystemManager.LedMode ledCodeVal) throws BaseSystemException {
        try {
            // The byte arguments are boxed into the Object array and unboxed by invoke to match
            // the (byte, byte) signature looked up in the constructor.
            ledControlMethod.invoke(instance, new Object[]{bitMap, ledCodeVal.getMode()});
        } catch (Exception e) {
            // Unlike getBaseStatus, readSn, pciGetRandom and devNotifyLight, this path and the two
            // beep methods log the exception before rethrowing it.
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new BaseSystemException(toBaseSystemError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void beep() throws BaseSystemException {
        try {
            beepMethod.invoke(instance);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new BaseSystemException(toBaseSystemError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void beepF(byte index, int duration) throws BaseSystemException {
        try {
            beepFMethod.invoke(instance, new Object[]{index, duration});
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new BaseSystemException(toBaseSystemError(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public byte[] pciGetRandom(int length) throws BaseSystemException {
        byte[] rnds = null;
        try {
            rnds = (byte[]) pciGetRandomMethod.invoke(instance, length);
        } catch (Exception e) {
            throw new BaseSystemException(toBaseSystemError(getExceptionCode(e.getCause())));
        }
        return rnds;
    }

    @Override
    public void devNotifyLight(byte gpioIndex, byte value) throws BaseSystemException {
        try {
            devNotifyLightMethod.invoke(instance, new Object[]{gpioIndex, value});
        } catch (Exception e) {
            throw new BaseSystemException(toBaseSystemError(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Reads the public int field exceptionCode from the throwable by reflection. Any failure gives
     * -1: a null throwable (getClass throws), a missing or non-public field, or a value not
     * convertible to int. Example: invoking a Method left null by a failed constructor throws a
     * NullPointerException with no cause, so the code is -1.
     */
    private static int getExceptionCode(Throwable throwable) {
        try {
            Field codeField = throwable.getClass().getField("exceptionCode");
            return codeField.getInt(throwable);
        } catch (Exception e) {
            return -1;
        }
    }
}
