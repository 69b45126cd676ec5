/*
 * Resolves a CommonDialogCreator from Koin on demand, using the given component's default scope
 * with the optional qualifier and parameters.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.core_ui.util.CommonDialogCreator
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DialogCreatorInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> CommonDialogCreator {
    /**
     * Every call performs a fresh lookup, so whether the same creator comes back depends on how it
     * is declared in that scope.
     */
    override fun invoke(): CommonDialogCreator {
        return callbacks.getDefaultScope().get(
            clazz = CommonDialogCreator::class,
            qualifier = qualifier,
            parameters = parameters,
        )
    }
}
