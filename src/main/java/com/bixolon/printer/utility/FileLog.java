/*
 * Writes diagnostics to external storage. println appends one timestamped line to a fixed text log
 * in the storage root, and createBinaryFile dumps raw bytes into a file named after the current
 * time. Both open their file in append mode and close it on every path reached after opening.
 * Failures are printed, and they are reported only through println's return value or by
 * createBinaryFile returning early.
 */
package com.bixolon.printer.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {

    /**
     * Resolved once when the class loads, so it keeps the storage path seen at that moment.
     */
    private static final String LOG_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "BixolonPrinterLog.txt";

    private static byte[] formatLogLine(String type, String log) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSSZ", Locale.getDefault());
        // The line reads as the timestamp, the type, a line number in parentheses, then the log
        // text and a newline.
        StringBuffer logLine = new StringBuffer(timeStampFormat.format(new Date(System.currentTimeMillis())));
        logLine.append(": ").append(type);
        // Takes the line number from a fixed depth of the current stack, so the result depends on
        // formatLogLine being reached through the same call chain as now.
        logLine.append("(").append(Thread.currentThread().getStackTrace()[2].getLineNumber()).append(")");
        logLine.append(": ").append(log).append("\n");
        // Encoded with the platform default charset.
        return logLine.toString().getBytes();
    }

    /**
     * Returns true only if opening, writing and closing all succeed; a failed close after a good
     * write still returns false.
     */
    private static boolean appendLog(File file, String type, String log) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            fileOutputStream.write(formatLogLine(type, log));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fileOutputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }

        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // 바이너리 파일을 생성합니다.
    public static void createBinaryFile(byte[] data) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        String logPathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // Names the file by the current second, so two calls within the same second append to one
        // file.
        logPathName += timeStampFormat.format(new Date(System.currentTimeMillis())) + ".bin";

        File file = new File(logPathName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            fileOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fileOutputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 로그 파일을 생성하고 파일의 끝에 입력 문자열 내용을 추가합니다.
    public static int println(String type, String log) {
        // check the validation of the input log
        if (log==null || log.length()==0) return -1;

        // Returns -1 when external storage is not mounted, when the file cannot be created, or
        // when appending fails; otherwise it returns the length of the log text, not the number of
        // bytes written.
        boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isMounted) {
            File file = new File(LOG_FILE);
            if (file.exists()) {
                if (appendLog(file, type, log)) {
                    return log.length();
                } else {
                    return -1;
                }
            } else {
                try {
                    // createNewFile returns false if the file appeared after the exists check, and
                    // that case also gives -1.
                    if (file.createNewFile()) {
                        if (appendLog(file, type, log)) {
                            return log.length();
                        } else {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        } else {
            return -1;
        }
    }
}
