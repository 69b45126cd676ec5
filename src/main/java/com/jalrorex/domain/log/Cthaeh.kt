package com.jalrorex.domain.log

import timber.log.Timber

// Tree that discards every log call.
class Cthaeh : Timber.Tree() {
    /**
     * Returning without output suppresses all priorities, including errors, wherever this tree is
     * planted.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        return
    }
}
