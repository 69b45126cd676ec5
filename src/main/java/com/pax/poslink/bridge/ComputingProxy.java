/*
 * Loads the device computing class through NeptuneBase.loadDex, gets its singleton from static
 * getInstance, caches its des(byte[], byte[], byte) method and forwards each des call to it by
 * reflection.
 */
package com.pax.poslink.bridge;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ComputingProxy implements ComputingApi {
    private Method desMethod;
    private Object instance;

    public ComputingProxy(Context context) {
        try {
            ClassLoader jarDex = NeptuneBase.loadDex(context);
            Class clazz = jarDex.loadClass("com.pax.api.ComputingManager");
            instance = getComputingInstance(clazz);
            desMethod = clazz.getMethod("des", new Class[]{byte[].class, byte[].class, byte.class});
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    private static Object getComputingInstance(Class<?> mainClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = mainClass.getMethod("getInstance");
        return method.invoke(null);
    }

    @Override
    public byte[] des(byte[] data, byte[] key, byte mode) {
        // Failures are logged, not thrown, so the caller gets this empty array; a zero-length
        // result is the only error signal.
        byte[] desData = new byte[0];
        try {
            // mode is boxed here and unboxed by invoke to match the byte parameter.
            desData = (byte[]) desMethod.invoke(instance, data, key, mode);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        return desData;
    }
}
