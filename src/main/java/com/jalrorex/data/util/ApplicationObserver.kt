package com.jalrorex.data.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Listen for app coming to the foreground or going to the background, and execute actions in response.
 */
class ApplicationObserver(private val onForeground: () -> Unit, private val onBackground: () -> Unit) :
    DefaultLifecycleObserver {
    /**
     * Runs on every start, so it fires again each time the observed owner returns to the
     * foreground, not just once.
     */
    override fun onStart(owner: LifecycleOwner) {
        onForeground.invoke()
    }

    override fun onStop(owner: LifecycleOwner) {
        onBackground.invoke()
    }
}
