/*
 * Creates an activity's view binding lazily through the supplied factory on first property read
 * and caches it. A lifecycle observer drops the cache when the activity reports onDestroy. The
 * viewBinding extension builds this delegate so an activity can declare its binding with `by`.
 */
package com.jalrorex.presentation.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ActivityViewBindingProperty<T : ViewBinding>(
    val activity: AppCompatActivity,
    val viewBindingFactory: () -> T
) : ReadOnlyProperty<AppCompatActivity, T> {
    /**
     * Cached binding: null until the first read, and null again after onDestroy.
     */
    private var binding: T? = null

    init {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
    }

    override fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): T {
        if (binding != null) return binding!!

        val lifecycle = activity.lifecycle
        // DESTROYED is the only state below INITIALIZED, so this throws only once the activity is
        // destroyed.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            error("Attempting to access binding when Activity is destroyed")
        }
        return viewBindingFactory.invoke().also { this.binding = it }
    }
}

fun <T : ViewBinding> AppCompatActivity.viewBinding(viewBindingFactory: () -> T): ActivityViewBindingProperty<T> =
    ActivityViewBindingProperty(this, viewBindingFactory)
