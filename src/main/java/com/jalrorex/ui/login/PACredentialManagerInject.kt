/*
 * Resolves PACredentialManager from Koin only when invoked, using the default scope of the stored
 * ComponentCallbacks together with its qualifier and parameter supplier.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.data.auth.PACredentialManager
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PACredentialManagerInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<PACredentialManager> {
    /**
     * A null qualifier requests the unqualified definition, and the lookup is repeated on each
     * invoke.
     */
    override operator fun invoke(): PACredentialManager =
        callbacks.getDefaultScope().get<PACredentialManager>(
            PACredentialManager::class,
            qualifier,
            function
        )
}
