package com.jalrorex.domain.log

/**
 * The app's log, kept in core.log; this name is the one some callers import.
 */
typealias NABLog = com.jalrorex.core.log.NABLog
