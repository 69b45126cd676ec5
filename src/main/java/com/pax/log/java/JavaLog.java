package com.pax.log.java;

import com.pax.log.BaseLog;
import com.pax.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Log wrapper for Java platform which based on standard java logger
 */
public final class JavaLog extends BaseLog {

    /**
     * volatile so a logger set in setupLogger is visible to threads calling v, d, i, w and e
     * without taking the lock.
     */
    private volatile Logger logger;
    private volatile ConsoleHandler consoleHandler = null;

    public JavaLog() {
        setupLogger(null);
    }

    public JavaLog(String name) {
        setupLogger(name);
    }

    /**
     * Sets up log handler and formatter to specified logger, switch logger if specified name changed
     *
     * @param name the name of the Logger to be retrieved
     */
    private synchronized void setupLogger(String name) {
        // Use anonymous if name is empty to get a logger that is not registered
        // in the LogManager
        logger = LogUtils.isEmpty(name) ? Logger.getAnonymousLogger() : Logger.getLogger(name);
        // Detach and close the handler from an earlier setup so one JavaLog never keeps two
        // console handlers on its logger.
        if (consoleHandler != null) {
            logger.removeHandler(consoleHandler);
            consoleHandler.close();
        }

        consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.ALL);  // Publish all log level
        consoleHandler.setFormatter(new LogFormatter());
        logger.addHandler(consoleHandler);

        // Without this, records would also reach the parent handlers and be printed a second time
        // in their format.
        logger.setUseParentHandlers(false);  // Do not share with parent
        // FINEST is 300, below VERBOSE at 400, so every LogLevel passes both this and the
        // handler's ALL filter.
        logger.setLevel(Level.FINEST);  // Support all level log
    }

    @Override
    public final void v(String tag, String msg) {
        logger.log(LogLevel.VERBOSE, formatMessage(tag, msg));
    }

    @Override
    public final void d(String tag, String msg) {
        logger.log(LogLevel.DEBUG, formatMessage(tag, msg));
    }

    @Override
    public final void i(String tag, String msg) {
        logger.log(LogLevel.INFO, formatMessage(tag, msg));
    }

    @Override
    public final void w(String tag, String msg) {
        logger.log(LogLevel.WARN, formatMessage(tag, msg));
    }

    @Override
    public final void e(String tag, String msg) {
        logger.log(LogLevel.ERROR, formatMessage(tag, msg));
    }

    @Override
    public final void e(String tag, String msg, Throwable tr) {
        logger.log(LogLevel.ERROR, formatMessage(tag, msg), tr);
    }

    /**
     * Example: tag "Net", msg null gives "Net: ". A null tag prints as "null".
     */
    private static String formatMessage(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        return tag + ": " + msg;
    }

    final class LogFormatter extends Formatter {

        private LogFormatter() {
        }

        @Override
        public final String format(LogRecord record) {
            // A new SimpleDateFormat per record because that class isn't thread-safe and records
            // may be formatted from several threads.
            String curDate = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(record.getMillis()));
            int tid = record.getThreadID();
            String logName = record.getLoggerName();
            // Gives "<time> <thread id>/<logger name> <level>/<tag>: <msg>"; the level prints as
            // its one-letter LogLevel name, an anonymous logger's name as "null", and no throwable
            // is included.
            return String.format(Locale.US, "%s %d/%s %s/%s", curDate, tid, logName,
                    record.getLevel(), record.getMessage()) + System.lineSeparator();
        }
    }
}
