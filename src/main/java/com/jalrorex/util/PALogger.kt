/*
 * Implements NABLogger as a singleton that forwards each level to Timber. A given tag is set first
 * so it applies to the next call, and error and wtf include the throwable when present.
 */
package com.jalrorex.util

import com.jalrorex.core.log.NABLogger
import timber.log.Timber

object PALogger : NABLogger  {
    override fun d(tag: String?, message: String) {
        tag?.apply { Timber.tag(this) }
        Timber.d(message)
    }

    override fun e(tag: String?, message: String, tr: Throwable?) {
        tag?.apply {Timber.tag(this)}
        tr?.apply{ Timber.e(tr, message)}  ?: Timber.e(message)
    }

    override fun i(tag: String?, message: String) {
        tag?.apply {Timber.tag(this)}
        Timber.i(message)
    }

    override fun wtf(tag: String?, message: String, tr: Throwable?) {
        tag?.apply {Timber.tag(this)}
        tr?.apply{ Timber.wtf(tr, message)}  ?: Timber.wtf(message)
    }
}
