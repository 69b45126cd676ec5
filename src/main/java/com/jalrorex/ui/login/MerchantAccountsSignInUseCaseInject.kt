/*
 * Turns a Koin lookup of MerchantAccountsSignInUseCase into a Function0, so callers can hold the
 * provider and resolve the use case later through the component's default scope.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.presentation.usecase.merchantAccountsSignIn.MerchantAccountsSignInUseCase
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MerchantAccountsSignInUseCaseInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<MerchantAccountsSignInUseCase> {
    /**
     * Nothing is checked at construction, so a missing or mismatched definition shows up as a Koin
     * exception on this call.
     */
    override operator fun invoke(): MerchantAccountsSignInUseCase =
        callbacks.getDefaultScope().get<MerchantAccountsSignInUseCase>(
            MerchantAccountsSignInUseCase::class,
            qualifier,
            function
        )
}
