/*
 * Provides a class loader for the device library classes and caches it in a static field through
 * loadDex. getClassLoader first asks two library entry classes on the thread's context loader for
 * a dal object and, if one returns it, uses that object's loader. Otherwise it keeps the context
 * loader if that loader can load DALProxy, or else builds a DexClassLoader from a dex file written
 * into app storage. writeNepcoreFile builds that dex from the string fields of POSLinkCore, each
 * converted by strToBcd. Only a non-null loader stops later lookups, because a null result is
 * stored and the next call tries again.
 */
package com.pax.poscomm.posapi.peripheries;

import android.content.Context;

import androidx.annotation.Keep;

import com.pax.poscomm.utils.CommLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Keep
public class NeptuneBase {
    /**
     * Written only inside synchronized loadDex; null until a lookup returns a loader.
     */
    private static ClassLoader posApiClassLoader;
    public static final String DEX_PATH_NAME = "Pax";
    public static final String DEX_NAME = "POSLinkCore.dex";
    public static final String DCL_SO_NAME = "libDCL.so";
    public static final String GL_BAR_SO_NAME = "libIGLBarDecoder.so";

    /**
     * If any one of the three files is missing, createNeptuneDexClassLoader writes the dex again
     * before loading.
     */
    private static boolean checkFilesExist(Context context) {
        String path = getUnZipPath(context);

        File dexFile = new File(path + DEX_NAME);
        File dclFile = new File(path + DCL_SO_NAME);
        File barFile = new File(path + GL_BAR_SO_NAME);

        return dexFile.exists() && dclFile.exists() && barFile.exists();
    }

    private static Object createDalObjectFromDalProxy(Context context, ClassLoader classLoader, String dalClzName)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        Class<?> dalProxyClz = classLoader.loadClass(dalClzName);
        Constructor<?> constructor = dalProxyClz.getConstructor(Context.class);
        Object dalProxyObj = constructor.newInstance(context);

        final Class<?> iDalClz = dalProxyObj.getClass();

        final Method getDalMethod = iDalClz.getMethod("getDal");

        return getDalMethod.invoke(dalProxyObj);
    }

    private static ClassLoader createNeptuneDexClassLoader(Context context) throws IOException {
        if (!checkFilesExist(context)) {
            CommLog.v("Unzipping Peripheries Resource Files");
            writeNepcoreFile(getUnZipPath(context), DEX_NAME);
        }

        CommLog.v("Loading Peripheries DEX Files");
        // Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory when it does not exist.
        File dexOutputDir = context.getDir("dex", 0);

        String dexPath = getUnZipPath(context) + DEX_NAME;
        String dexOutputPath = dexOutputDir.getAbsolutePath();
        String nativeLibPath = context.getApplicationInfo().nativeLibraryDir;

        // The app's own class loader is the parent, so parent delegation resolves classes it
        // already has before looking in the dex; native libraries are searched in the app's native
        // library directory.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, dexOutputPath,
                nativeLibPath, context.getClassLoader());

        // The dex file is removed as soon as the loader exists, so the next time a loader has to
        // be built, checkFilesExist fails and the file is written again.
        File dexFile = new File(dexPath);
        if (dexFile.exists()) {
            dexFile.delete();
        }

        return dexClassLoader;
    }

    /**
     * Static synchronized methods in this class, including loadDex and writeNepcoreFile, share one
     * lock on the class object.
     */
    private static synchronized ClassLoader getClassLoader(Context context) {
        final Context applicationContext = context.getApplicationContext();

        // If either library entry class returns a dal object, that object's own class loader is
        // returned and no dex file is touched.
        Object dalObjectFromNeptuneLib = getDalObjectFromNeptuneLib(applicationContext);
        if (dalObjectFromNeptuneLib != null)
            return dalObjectFromNeptuneLib.getClass().getClassLoader();

        ClassLoader classLoader;
        try {
            classLoader = Thread.currentThread().getContextClassLoader();

            CommLog.v("Start init peripheries");

            try {
                // This probe decides whether the current loader already has the classes. Only
                // ClassNotFoundException leads to building the dex loader; any other exception
                // reaches the outer catch and yields null.
                classLoader.loadClass("com.pax.dal.impl.DALProxy");
            } catch (ClassNotFoundException notFound) {
                classLoader = createNeptuneDexClassLoader(applicationContext);
            }
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            classLoader = null;
        }

        return classLoader;
    }

    /**
     * Every failure, including a missing class, returns null, which tells the caller to try the
     * next source.
     */
    private static Object getDalObjFromNeptuneDiamond(Context context, ClassLoader classLoader) {
        try {
            Class<?> neptuneDiamondClz = classLoader.loadClass("com.pax.neptune.diamond.api.NeptuneDiamondUser");

            Method getInstanceMethod = neptuneDiamondClz.getMethod("getInstance");
            Object diamondUserObj = getInstanceMethod.invoke(null);

            Method getDalMethod = neptuneDiamondClz.getMethod("getDal", Context.class);

            CommLog.v("Load NeptuneDiamond success");
            return getDalMethod.invoke(diamondUserObj, context);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Follows the same steps as getDalObjFromNeptuneDiamond, but loads the lite user class and
     * returns null on any failure.
     */
    private static Object getDalObjFromNeptuneLite(Context context, ClassLoader classLoader) {
        try {
            Class<?> neptuneDiamondClz = classLoader.loadClass("com.pax.neptunelite.api.NeptuneLiteUser");

            Method getInstanceMethod = neptuneDiamondClz.getMethod("getInstance");
            Object neptuneLiteUserObj = getInstanceMethod.invoke(null);

            Method getDalMethod = neptuneDiamondClz.getMethod("getDal", Context.class);

            CommLog.v("Load NeptuneLite success");
            return getDalMethod.invoke(neptuneLiteUserObj, context);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Tries the diamond source first and then the lite one, and returns null when neither yields
     * an object.
     */
    private static Object getDalObjectFromNeptuneLib(Context context) {
        Object dal = null;

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        dal = getDalObjFromNeptuneDiamond(context, classLoader);
        if (dal != null)
            return dal;

        dal = getDalObjFromNeptuneLite(context, classLoader);
        if (dal != null)
            return dal;

        return dal;
    }

    /**
     * Matches declared fields by exact name and forces access so private fields can be read. It
     * returns null if no field matches or the read throws an access or argument error, which is
     * printed; a non-String value raises ClassCastException to the caller.
     */
    private static String getNepcoreFieldValue(POSLinkCore nepcore, String fieldName) {
        final Class<?> nepcoreClass = nepcore.getClass();
        Field[] field = nepcoreClass.getDeclaredFields();

        for (Field f : field) {
            if (fieldName.equals(f.getName())) {
                f.setAccessible(true);
                try {
                    return (String) f.get(nepcore);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        }

        return null;
    }

    /**
     * Appends "Pax" and a separator directly to the files directory path; callers then join each
     * file name straight onto the result.
     */
    private static String getUnZipPath(Context context) {
        String filesPath = context.getFilesDir().getAbsolutePath();
        return filesPath + "Pax" + File.separator;
    }

    /**
     * Returns the cached loader when one exists; otherwise it runs the full lookup and stores
     * whatever comes back, even null.
     */
    public static synchronized ClassLoader loadDex(Context context) throws Exception {
        if (posApiClassLoader != null)
            return posApiClassLoader;

        posApiClassLoader = getClassLoader(context);
        return posApiClassLoader;
    }

    /**
     * Converts hex digit characters into packed bytes, two characters per byte with the first as
     * the high nibble, and pads an odd-length input with a trailing '0'. Example: "1A5" becomes
     * "1A50", which gives {0x1A, 0x50}.
     */
    public static byte[] strToBcd(String buff) {
        int lent = buff.length();

        if ((lent % 2) != 0) {
            buff += "0";
            lent = buff.length();
        }

        byte[] temp = new byte[lent];
        // By this point lent is even, so the array is half its length; an empty input gives lent 0
        // and an empty result.
        byte[] bcdRet = new byte[lent >= 2 ? lent / 2 : lent];

        temp = buff.getBytes();

        for(int i = 0; i < buff.length() / 2; i++) {
            int i1 = temp[i * 2];
            // Lowercase letters subtract 87, so 'a' (97) becomes 10; uppercase letters subtract
            // 55, so 'A' (65) becomes 10; any other character subtracts 48, so '0' through '9'
            // become 0 through 9.
            if ((i1 >= 97) && (i1 <= 122)) {
                i1 -= 87;
            } else if ((i1 >= 65) && (i1 <= 90)) {
                i1 -= 55;
            } else {
                i1 -= 48;
            }

            int i2 = temp[i * 2 + 1];
            if ((i2 >= 97) && (i2 <= 122)) {
                i2 -= 87;
            } else if ((i2 >= 65) && (i2 <= 90)) {
                i2 -= 55;
            } else {
                i2 -= 48;
            }

            // Example: '1' gives 1 and 'A' gives 10, so (1<<4)+10 = 26, which is 0x1A.
            bcdRet[i] = (byte)((i1 << 4) + i2);
        }

        return bcdRet;
    }

    @SuppressWarnings("unused")
    private static void unzipToPath(String descDir, InputStream dsInputStream) throws IOException {
        ZipInputStream inZip = new ZipInputStream(dsInputStream);
        while (true) {
            ZipEntry zipEntry = inZip.getNextEntry();
            if (zipEntry == null) {
                break;
            } else {
                String szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(descDir + szName);
                    folder.mkdirs();
                } else {
                    File file = new File(descDir + szName);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int len = inZip.read(buffer);
                            if (len == -1) {
                                break;
                            }
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        }
        inZip.close();
    }

    /**
     * Recreates the target file and writes the converted bytes of fields poslinkCore0 through
     * poslinkCore(count-1) in index order. A field that reads as null is skipped, so the output is
     * the concatenation of the fields that were found.
     */
    private static synchronized void writeNepcoreFile(String targetPath, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            File outFile = new File(targetPath + fileName);

            // An existing file is deleted here and then recreated when the FileOutputStream opens
            // it; for a missing file, the parent directories are created first.
            if (outFile.exists())
                outFile.delete();
            else {
                File parent = outFile.getParentFile();
                parent.mkdirs();
                outFile.createNewFile();
            }

            fos = new FileOutputStream(outFile);
            POSLinkCore nepcore = new POSLinkCore();

            for (int i = 0; i < nepcore.count; i++) {
                String fieldName = "poslinkCore" + i;
                String val = getNepcoreFieldValue(nepcore, fieldName);

                if (val != null) {
                    byte[] bytes = NeptuneBase.strToBcd(val);
                    fos.write(bytes, 0, bytes.length);
                }
            }

            fos.flush();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
        }
    }
}
