/*
 * Supplies a read-only property delegate that builds a ViewBinding from the fragment's view on
 * first read and caches it. At construction it adds an observer to the fragment's lifecycle. From
 * the fragment's onCreate until its onDestroy, that observer watches viewLifecycleOwnerLiveData.
 * For each non-null view lifecycle owner, it attaches a second observer that clears the cached
 * binding when that view lifecycle is destroyed. The next read after that builds a fresh binding
 * from the fragment's new view.
 */
package com.jalrorex.presentation.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBindingProperty<T : ViewBinding>(
    val fragment: Fragment,
    val viewBindingFactory: (View) -> T,
) : ReadOnlyProperty<Fragment, T> {
    /**
     * Holds the cached binding. It is null before the first read and again after a view
     * lifecycle's onDestroy, so each new fragment view gets its own binding.
     */
    private var binding: T? = null

    init {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Drops the cached binding once the fragment's view lifecycle is destroyed
            private fun addViewLifecycleObserver(
                property: FragmentViewBindingProperty<*>,
                owner: LifecycleOwner?,
            ) {
                owner?.lifecycle?.let {
                    it.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            property.binding = null
                        }
                    })
                }
            }

            // The owner is null while the fragment has no view, and then nothing is added. Each
            // recreated view brings a new owner, so each view gets its own clearing observer.
            val viewLifecycleObserver = Observer<LifecycleOwner?> { owner ->
                addViewLifecycleObserver(this@FragmentViewBindingProperty, owner)
            }

            override fun onCreate(owner: LifecycleOwner) {
                // observeForever is not tied to any lifecycle, so it stays active until the
                // matching removeObserver in onDestroy below.
                fragment.viewLifecycleOwnerLiveData.observeForever(viewLifecycleObserver)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                fragment.viewLifecycleOwnerLiveData.removeObserver(viewLifecycleObserver)
            }
        })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }

        // Fragment.viewLifecycleOwner throws when the fragment has no view, so a read before the
        // view is created fails here rather than at the check below.
        val lifecycle = fragment.viewLifecycleOwner.lifecycle

        // Only DESTROYED ranks below INITIALIZED, so this rejects only a view lifecycle that has
        // already been destroyed.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED))
            throw IllegalStateException("Attempting to access binding when Fragment view is destroyed")

        val view = thisRef.requireView()
        return viewBindingFactory(view).also { binding = it }
    }
}

/** A binding of this fragment's view, made by [viewBindingFactory] (usually `XBinding::bind`) on first use. */
fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T): FragmentViewBindingProperty<T> =
    FragmentViewBindingProperty(this, viewBindingFactory)
