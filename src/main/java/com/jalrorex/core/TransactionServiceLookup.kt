package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.api.interfaces.ITransactionService
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Wraps a Koin lookup of ITransactionService in a no-argument function object, so the service is
 * resolved from the callbacks' default scope only when called.
 */
class TransactionServiceLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> ITransactionService {
    /**
     * Each call looks up the scope again, with the stored nullable qualifier and parameter
     * supplier.
     */
    override fun invoke(): ITransactionService =
        callbacks.getDefaultScope().get(ITransactionService::class, qualifier, function)
}
