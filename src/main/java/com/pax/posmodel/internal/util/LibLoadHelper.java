/*
 * Reports whether the optional Gson and OkHttp classes can be loaded through the current thread's
 * context class loader. Each answer is cached in a static Boolean after the first check, so later
 * calls skip the lookup.
 */
package com.pax.posmodel.internal.util;

public class LibLoadHelper {
    private static boolean classExists(String className) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class clz = classLoader.loadClass(className);
            if (clz != null){
                return true;
            }
        } catch (ClassNotFoundException e) {
            //do nothing
        }
        return false;
    }

    /**
     * Null means the check has not run yet; after the first call it holds the cached answer.
     */
    private static Boolean gsonAvailable;
    private static Boolean okHttpAvailable;

    public static boolean loadGsonLib() {
        if (gsonAvailable == null) {
            gsonAvailable = classExists("com.google.gson.Gson");
        }
        return gsonAvailable;
    }

    public static boolean loadOkHttpLib() {
        if (okHttpAvailable == null) {
            okHttpAvailable = classExists("okhttp3.OkHttp") && classExists("okio.ByteString");
        }
        return okHttpAvailable;
    }
}
