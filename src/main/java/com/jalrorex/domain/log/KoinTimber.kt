/*
 * Forwards Koin log messages to Timber, maps each Koin level to the matching Timber call and drops
 * messages at NONE.
 */
package com.jalrorex.domain.log

import org.koin.core.logger.Level
import org.koin.core.logger.Logger
import timber.log.Timber

internal object KoinTimber : Logger(Level.ERROR) {
    override fun log(level: Level, msg: String) {
        when (level) {
            Level.NONE -> {}
            Level.DEBUG -> Timber.d(msg)
            Level.ERROR -> Timber.e(msg)
            Level.INFO -> Timber.i(msg)
        }
    }
}
