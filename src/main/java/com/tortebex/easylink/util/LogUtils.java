/*
 * Appends error and info messages to a daily log file on one background thread, tagged with the
 * calling file, line and method. init sets the log directory, and a message whose write task runs
 * before that finds no directory and is dropped. A shared singleton holds the debug flag: while it
 * is on, e and i write nothing to the file, and setDebugMode switches EcrLog output between all
 * levels and none. d and w only read the flag.
 */
package com.tortebex.easylink.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.ecr.protocol.EcrLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RequiresApi(api = Build.VERSION_CODES.N)
public class LogUtils {
    private static final String TAG = "EasyLinkSdkManager";
    private static String logDir;
    /**
     * The prefix ends in a space, so file names take the form EasyLink_log yyyyMMdd.log, one file
     * per calendar day.
     */
    private static final String LOG_FILE_PREFIX = "EasyLink_log ";
    private static final String LOG_FILE_SUFFIX = ".log";
    /**
     * SimpleDateFormat is not thread-safe; both formats are used only inside writeToFile, which
     * runs solely on the single executor thread.
     */
    private static final SimpleDateFormat FILE_DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat LOG_TIME_FORMAT =
            new SimpleDateFormat("MM-dd-HH-mm-ss.SSS", Locale.US);

    /**
     * One worker thread runs write tasks in submission order, so lines from all callers are
     * appended in sequence and file writes never overlap.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static LogUtils instance;

    private boolean debugMode;

    private LogUtils() {
    }


    /**
     * Opens the day's file in append mode, creating the directory first if needed, and closes it
     * after each line. Each line reads time, level, file[line](method), then the message.
     */
    private static void writeToFile(final String level, final String message, final String fileName, final int line, final String methodName) {
        if (logDir == null) {
            return;
        }
        String logFileName = LOG_FILE_PREFIX + FILE_DATE_FORMAT.format(new Date()) + LOG_FILE_SUFFIX;
        String logFilePath = logDir + File.separator + logFileName;
        String time = LOG_TIME_FORMAT.format(new Date());
        String logMessage = time + " " + level + " " + fileName + "[" + line + "](" + methodName + ") " + message + "\n";

        File directory = new File(logDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(logFilePath, true);
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos))) {
            writer.write(logMessage);
        } catch (IOException e) {
            // Failures to write the log file are ignored.
            e.getMessage();
        }
    }


    /**
     * Synchronized so that concurrent first callers create only one instance.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new LogUtils();
        }
    }

    public static void d(String message, Exception e) {
        // Debug output is not written to the log file.
        getInstance().isDebugMode();
    }

    public static void d(String message) {
        // Debug output is not written to the log file.
        getInstance().isDebugMode();
    }

    /**
     * Writes e.getMessage(); an exception without a message is written as the text null.
     */
    public static void e(Exception e) {
        if (getInstance().isDebugMode()) {
            return;
        }
        logWithLevel("E", e.getMessage());
    }

    public static void e(String message) {
        if (getInstance().isDebugMode()) {
            return;
        }
        logWithLevel("E", message);
    }

    /**
     * Index 2 is taken as the frame of the original caller. Adding or removing a wrapper layer
     * between the public method and this call shifts which frame gets recorded. Shallower stacks
     * log nothing.
     */
    private static void logWithLevel(String level, String message) {
        // The stack is captured here, on the caller's thread, because on the executor thread the
        // frames would belong to the worker instead of the caller.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace.length > 2) {
            String fileName = stackTrace[2].getFileName();
            int line = stackTrace[2].getLineNumber();
            String methodName = stackTrace[2].getMethodName();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    writeToFile(level, message, fileName, line, methodName);
                }
            });
        }
    }

    /**
     * Checks without locking and takes the lock in ensureInstance only when no instance exists
     * yet.
     */
    public static LogUtils getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    public static void i(String message) {
        if (getInstance().isDebugMode()) {
            return;
        }
        logWithLevel("I", message);
    }

    /**
     * Must run before messages can reach disk; calling it again only changes the directory,
     * because an existing instance and its debug flag are kept.
     */
    public static synchronized void init(Context context) {
        logDir = context.getExternalFilesDir(null).getAbsolutePath();
        if (instance == null) {
            instance = new LogUtils();
        }
    }

    public static void w(String message) {
        // Warnings are not written to the log file.
        getInstance().isDebugMode();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    // 设置 debugMode 变量的值
    public void setDebugMode(boolean debugMode) {
        // Besides storing the flag, this mirrors it onto EcrLog: on enables all EcrLog levels and
        // off disables them.
        this.debugMode = debugMode;
        if (debugMode) {
            EcrLog.setLevel(EcrLog.LogLevel.DEBUG_LEVEL_ALL);
        } else {
            EcrLog.setLevel(EcrLog.LogLevel.DEBUG_LEVEL_NONE);
        }
    }

    /**
     * Appends the exception message after a semicolon, so "open failed" with message "timeout" is
     * written as open failed; timeout.
     */
    public static void i(String message, Exception e) {
        if (getInstance().isDebugMode()) {
            return;
        }
        logWithLevel("I", message + "; " + e.getMessage());
    }

    /**
     * Uses the same message format as i(String, Exception) but writes at level E.
     */
    public static void e(String message, Exception e) {
        if (getInstance().isDebugMode()) {
            return;
        }
        logWithLevel("E", message + "; " + e.getMessage());
    }
}
