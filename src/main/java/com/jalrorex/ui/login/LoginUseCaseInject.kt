/*
 * Provides LoginUseCase as a zero-argument function backed by Koin, so resolution waits until the
 * function is called.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.domain.login.LoginUseCase
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoginUseCaseInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<LoginUseCase> {
    /**
     * Each call repeats the lookup, because this class keeps no result.
     */
    override operator fun invoke(): LoginUseCase =
        callbacks.getDefaultScope().get<LoginUseCase>(LoginUseCase::class, qualifier, function)
}
