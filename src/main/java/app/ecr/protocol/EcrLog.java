package app.ecr.protocol;

import android.util.Log;

/**
 * Log of the ECR protocol layer (EcrProtocolHost and the EasyLink transport). Lines go to logcat
 * while the level is DEBUG_LEVEL_ALL; DEBUG_LEVEL_NONE silences them. The EasyLink debug switch
 * (LogUtils.setDebugMode) sets the level.
 */
public final class EcrLog {

    public enum LogLevel {
        DEBUG_LEVEL_ALL,
        DEBUG_LEVEL_NONE
    }

    /**
     * Volatile so that a level set on one thread is seen by logging on every other thread. The
     * start value of ALL means lines show until something silences them.
     */
    private static volatile LogLevel level = LogLevel.DEBUG_LEVEL_ALL;

    private EcrLog() {
    }

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    /**
     * Only DEBUG_LEVEL_ALL logs, so any other level, including one added later, silences output.
     */
    private static boolean enabled() {
        return level == LogLevel.DEBUG_LEVEL_ALL;
    }

    public static void debug(String tag, String msg) {
        if (enabled()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled()) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled()) {
            Log.e(tag, msg);
        }
    }
}
