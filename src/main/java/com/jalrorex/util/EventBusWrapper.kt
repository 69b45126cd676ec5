package com.jalrorex.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus

/**
 * Registers screens with the app's [EventBus] so that each is registered at most once, and
 * unregisters a lifecycle owner that observes it when the owner is destroyed.
 */
class EventBusWrapper(private val eventBus: EventBus = EventBus.getDefault()) : DefaultLifecycleObserver {

    fun register(subscriber: Any) {
        // EventBus throws when a subscriber registers twice, so a repeat call is ignored.
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber)
        }
    }

    /**
     * This runs only when the wrapper observes the owner's lifecycle. An owner that isn't
     * registered is left alone.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        unregister(owner)
    }
}
