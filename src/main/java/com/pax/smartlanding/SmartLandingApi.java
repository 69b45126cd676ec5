/*
 * Bridges a native library to an app-supplied ISmartLandingCallback. Loading the class loads the
 * library and registers method IDs. The first getInstance call builds the singleton, which copies
 * a CA certificate asset into the files directory and then initialises the native environment. The
 * public native methods run sync and processing tasks. The private Java methods, which nothing in
 * this class calls, answer parameter lookups, forward install, uninstall, RKI, progress, reboot
 * and finish events to the callback, and unpack zips. setCallback must run before any forwarding
 * method is reached, since each dereferences the callback without a null check.
 */
package com.pax.smartlanding;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SmartLandingApi {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static SmartLandingApi instance;
    private ISmartLandingCallback mISmartLandingCallback;
    private Context mContext;

    private SmartLandingApi(Context context) {
        this.mContext = context;
        // The copy runs first, so the file that getParam reports for "certFilePath" exists by the
        // time initEnv is called.
        copyAssetsFileToFiles(context, "Server_CA_Cert.pem");
        initEnv();
    }

    /**
     * Starts chmod as a separate process without waiting for it, so the mode may not be applied
     * yet when this returns. An empty path is ignored and exec failures are only logged. For a
     * path that is not a regular file, it also descends into each listed child.
     */
    private void chmod(String absolutePath, String s) {
        if(!absolutePath.isEmpty()){
            String command = "chmod " + s + " " + absolutePath; // 构建chmod命令
            try {
                Runtime.getRuntime().exec(command); // 执行chmod命令
            } catch (IOException e) {
                e.printStackTrace();
            }
            File file = new File(absolutePath);
            if(!file.isFile()){
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f: files) {
                        chmod(f.getAbsolutePath(), "777");
                    }
                }
            }
        }
    }

    /**
     * An existing non-empty copy is left untouched, so a changed asset is not rewritten, while a
     * zero-length leftover is overwritten; I/O errors are logged and swallowed.
     */
    private void copyAssetsFileToFiles(Context context, String str) {
        try {
            InputStream is = context.getAssets().open(str);

            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + str);

            if (file.exists() && file.length() != 0) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void finish() {
        mISmartLandingCallback.onFinish();
    }

    static {
        // Runs once per class load, before any instance exists, so the library and method IDs are
        // ready when the constructor calls initEnv.
        System.loadLibrary("smartlanding");
        initMethodID();
    }

    /**
     * Only the first call's context is kept; contexts passed later are ignored because the
     * instance is never rebuilt.
     */
    public static SmartLandingApi getInstance(Context context) {
        // double lock
        if (instance == null) {
            synchronized (SmartLandingApi.class) {
                if (instance == null) {
                    instance = new SmartLandingApi(context);
                }
            }
        }
        return instance;
    }

    private String getParam(String key) {
        // For "DBPath" it first makes sure a databases directory beside the files directory
        // exists, so with files directory F the result is F/../databases/smartlanding.db; mkdir
        // creates one level only and its result is unchecked.
        if (key.equals("DBPath")) {
            File file2 = new File(mContext.getFilesDir() + "/../databases");
            if (!file2.exists()) {
                file2.mkdir();
            }
            return mContext.getFilesDir() + "/../databases/smartlanding.db";
        } else if (key.equals("certFilePath")) {
            return mContext.getFilesDir() + "/Server_CA_Cert.pem";
        } else {
            // Every other key is answered by the callback, which must already be set.
            return mISmartLandingCallback.onGetDevParm(key);
        }
    }

    private int init() {
        return mISmartLandingCallback.onInit();
    }

    private int install(String packageName, int size, String storagePath) {
        return mISmartLandingCallback.onInstall(packageName, size, storagePath);
    }

    private void onProgress(String remoteFile, String packageName, int status, int curSize2, int size, String pkgName){
        mISmartLandingCallback.onDownloadProcess( remoteFile,packageName,status, curSize2,size,pkgName);
     }

    private int processRKI(String packageName, int size) {
        return mISmartLandingCallback.onProcessRKI(packageName,  size);
    }

    private void reboot() {
        mISmartLandingCallback.onReboot();
    }

    /**
     * Extracts every file entry of the zip into descDir and makes each extracted file readable by others.
     *
     * @param zipPath zip file path
     * @param descDir destination directory
     * @return true if the zip was extracted
     */
    private boolean unZip(String zipPath, String descDir) {
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            ZipInputStream zin = null;
            BufferedOutputStream bos = null;
            FileOutputStream fout = null;
            try {
                zin = new ZipInputStream(new FileInputStream(zipFile));
                ZipEntry entry = null;
                while ((entry = zin.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    } else {
                        File destDir = new File(descDir);
                        File file = new File(destDir, entryName);
                        String destPath = destDir.getCanonicalPath();
                        // The trailing separator makes the prefix test match whole directory
                        // names. With destination /x/out, an entry resolving to /x/output/a fails,
                        // and an entry named ../a resolves to /x/a and fails too. Either throws
                        // IOException, which ends extraction with false while files already
                        // written stay on disk.
                        if (!destPath.endsWith(File.separator)) {
                            destPath = destPath + File.separator;
                        }
                        if (!file.getCanonicalPath().startsWith(destPath)) {
                            throw new IOException("Entry is outside of the target dir: " + entryName);
                        }
                        String abPath = file.toString();
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        fout = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fout);
                        // A 1 MB buffer is used per entry; reading until -1 drains only the
                        // current entry, and getNextEntry then moves on.
                        byte[] buf = new byte[1024 * 1024];
                        int len;
                        while ((len = zin.read(buf, 0, 1024 * 1024)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        bos.flush();
                        fout.close();
                        bos.close();
                        chmod(file.getAbsolutePath(), "644");
                    }
                }
                zin.closeEntry();
                // True only after every entry was written; a missing zip or any I/O error yields
                // false.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zin != null) {
                        zin.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (fout != null) {
                        fout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private int uninstall(int appType, String pkgName) {
        return mISmartLandingCallback.onUninstall(appType, pkgName);
    }

    /**
     * Turns unZip's boolean into 0 for success and -1 for failure.
     */
    private int zipUnpack(String zipFile, String decompressedFolder) {
        if (unZip(zipFile, decompressedFolder)) {
            return 0;
        } else {
            return -1;
        }
    }

    //method for JNI
    private static native int initMethodID();

    private native int initEnv();

    public native int syncTask(String taskId, int syncagw, String handler);

    public native int processTask(String taskId, int syncagw, String handler);

    public native int getErrorCode();

    public native String getErrorMsg(int type);

    private native int stopSync();

    public void setCallback(ISmartLandingCallback ICallback) {
        mISmartLandingCallback = ICallback;
    }

}
