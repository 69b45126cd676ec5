package com.pax.log.java;

import java.util.logging.Level;

/**
 * Log level relative to android platform
 */
final class LogLevel extends Level {

    /**
     * Values match FINER, FINE, INFO, WARNING and SEVERE, so standard level filters order them the
     * same way; the names are the letters the formatter prints.
     */
    private LogLevel(String name, int level) {
        super(name, level);
    }

    /**
     * Log level for verbose
     */
    static final Level VERBOSE = new LogLevel("V", 400);

    /**
     * Log level for debug
     */
    static final Level DEBUG = new LogLevel("D", 500);

    /**
     * Log level for information
     */
    static final Level INFO = new LogLevel("I", 800);

    /**
     * Log level for warning
     */
    static final Level WARN = new LogLevel("W", 900);

    /**
     * Log level for error
     */
    static final Level ERROR = new LogLevel("E", 1000);
}
