/*
 * Reports whether optional libraries can be loaded, probing each at most once and caching the
 * answer in a static Boolean.
 */
package com.pax.poslink.bridge;

import com.pax.poslink.util.LogStaticWrapper;

public class LibraryChecker {
    /**
     * null means not yet probed; after the first call the field holds the result for the life of
     * the class.
     */
    private static Boolean gsonPresent;
    private static Boolean okioPresent;

    public static boolean isGsonAvailable() {
        if (gsonPresent == null) {
            gsonPresent = isClassAvailable("com.google.gson.Gson");
        }
        return gsonPresent;
    }

    public static boolean isOkioAvailable() {
        if (okioPresent == null) {
            okioPresent = isClassAvailable("")
                    && isClassAvailable("okio.ByteString");
        }
        return okioPresent;
    }

    private static boolean isClassAvailable(String className) {
        // Uses the thread's context class loader, or this class's own loader when none is set.
        // loadClass either returns a class or throws, so a miss returns false.
        Thread currentThread = Thread.currentThread();
        ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        if (contextClassLoader == null) {
            contextClassLoader = LibraryChecker.class.getClassLoader();
        }
        Class clazz = null;
        try {
            clazz = contextClassLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            LogStaticWrapper.getLog().v("Load lib error : " + className);
            return false;
        }
        return clazz != null;
    }
}
