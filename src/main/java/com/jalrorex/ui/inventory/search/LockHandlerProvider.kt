/*
 * Resolves ILockHandler from the Koin default scope of the given Android component on each invoke.
 * The optional qualifier and parameter supplier are passed through, so it can serve as a lazy
 * initializer.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.interfaces.ILockHandler
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LockHandlerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
): Function0<ILockHandler> {
    override fun invoke(): ILockHandler = callbacks.getDefaultScope().get(ILockHandler::class, qualifier, function)
}
