/*
 * Plants the Cthaeh tree and has no dependencies, so App Startup can run it first. KoinInitializer
 * depends on it, so Koin's Timber logging has a tree.
 */
package com.jalrorex.startup

import android.content.Context
import androidx.startup.Initializer
import com.jalrorex.domain.log.Cthaeh
import timber.log.Timber

/**
 * Plants the Cthaeh Timber tree
 */
class TimberInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        Timber.plant(Cthaeh())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
