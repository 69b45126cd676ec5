/*
 * Appends timestamped debug lines to a log.txt file on external storage. There are two logs, each
 * in its own directory and each written only while its static flag is set.
 */
package com.bbpos.bbdevice;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class DebugLog {
    private static boolean emvSwipeLogEnabled;
    private static boolean bbdeviceLogEnabled;
    static final byte[] MARKER_BYTES = {-73, -101, -99, 73};

    static void trace(final String s) {}

    static void init() {
    }

    static void logToEmvSwipe(String line) {
        if (emvSwipeLogEnabled) {
            final Calendar instance = Calendar.getInstance();
            // Each line gets a local-time timestamp with milliseconds in parentheses and ends with
            // a newline.
            line = "(" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(instance.getTime()) + ") " + line + "\n";
            try {
                final String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.example.swipeui/";
                final File file = new File(logDirectory);
                if (!file.isDirectory()) {
                    // mkdirs also creates missing parent directories. Its result is ignored; a
                    // failure shows up as an exception when the file is opened, which is swallowed
                    // below.
                    file.mkdirs();
                }
                // The file is opened in append mode and closed after each line, so earlier lines
                // are kept and each line is written out at once. getBytes uses the platform
                // default charset.
                final FileOutputStream fileOutputStream = new FileOutputStream(logDirectory + "log.txt", true);
                fileOutputStream.write(line.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception ex) {
            }
        }
    }

    static void logToBbdevice(String line) {
        if (bbdeviceLogEnabled) {
            final Calendar instance = Calendar.getInstance();
            line = "(" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(instance.getTime()) + ") " + line + "\n";
            try {
                final String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.example.device/";
                final File file = new File(logDirectory);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                final FileOutputStream fileOutputStream = new FileOutputStream(logDirectory + "log.txt", true);
                fileOutputStream.write(line.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only the bbdevice log has a setter here; emvSwipeLogEnabled keeps its default of false
     * unless assigned elsewhere.
     */
    static void setBbdeviceLogEnabled(final boolean enabled) {
        bbdeviceLogEnabled = enabled;
    }
}
