/*
 * A function object that resolves a DialogCreator from the Koin default scope of the given
 * component each time it is invoked, passing its qualifier and parameters through unchanged.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.core_ui.util.DialogCreator
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DialogCreatorProvider(
    private val ctx: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DialogCreator {
    /**
     * No instance is cached here; every invoke asks Koin again.
     */
    override fun invoke(): DialogCreator = ctx.getDefaultScope().get(DialogCreator::class, qualifier, parameters)
}
