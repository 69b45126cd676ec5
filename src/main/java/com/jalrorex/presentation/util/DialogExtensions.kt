package com.jalrorex.presentation.util

import android.app.Dialog

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Sets this Dialog to be automatically dismissed when the specified [Lifecycle] enters the
 * [Lifecycle.Event.ON_DESTROY] state.
 *
 * @param lifecycle The [Lifecycle] that the dialog should be observing
 */
fun Dialog.dismissOnDestroy(lifecycle: Lifecycle) {
    // The observer is never removed, so it stays registered until the lifecycle is destroyed;
    // adding it to an already destroyed lifecycle dismisses the dialog at once.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dismiss()
        }
    })
}
