/*
 * Defers fetching an ILogoutController from Koin: the constructor only stores the component, the
 * optional qualifier and the optional parameter supplier.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.domain.interfaces.ILogoutController
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LogoutControllerInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ILogoutController> {
    /**
     * Invocation does the actual lookup in the component's default scope and returns whatever
     * instance Koin provides.
     */
    override operator fun invoke(): ILogoutController =
        callbacks.getDefaultScope().get<ILogoutController>(
            ILogoutController::class,
            qualifier,
            function
        )
}
