/*
 * Resolves the ILockHandler dependency from a component's default Koin scope when invoked, and
 * keeps the lookup arguments until then.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.interfaces.ILockHandler
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LockHandlerInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ILockHandler> {
    /**
     * If no ILockHandler definition matches the qualifier, Koin throws here.
     */
    override operator fun invoke(): ILockHandler = callbacks.getDefaultScope()
        .get<ILockHandler>(ILockHandler::class, qualifier, function)
}
