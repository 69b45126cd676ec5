/*
 * Resolves a ProcessRefundUseCase from the Koin default scope of the given component. It acts as a
 * function value and forwards the optional qualifier and parameter supplier to the lookup.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.presentation.usecase.transaction.ProcessRefundUseCase
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ProcessRefundUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> ProcessRefundUseCase {

    /**
     * Each invocation queries the scope again instead of keeping the result.
     */
    override fun invoke(): ProcessRefundUseCase =
        callbacks.getDefaultScope()
            .get(ProcessRefundUseCase::class, qualifier, function)
}
