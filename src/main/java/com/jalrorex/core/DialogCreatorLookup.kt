/*
 * Function object that, when invoked, fetches a DialogCreator from the default Koin scope of the
 * supplied callbacks object.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.core_ui.util.DialogCreator
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DialogCreatorLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> DialogCreator {
    /**
     * Resolution happens on every invoke, using the stored nullable qualifier and parameter
     * supplier as given.
     */
    override fun invoke(): DialogCreator =
        callbacks.getDefaultScope().get(DialogCreator::class, qualifier, function)
}
