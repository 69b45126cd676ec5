/*
 * Turns a Koin lookup of ReaderHelper from a ComponentCallbacks' default scope into a no-argument
 * function that resolves it only when invoked.
 */
package com.jalrorex.presentation.views.terminal.sale.giftcard

import android.content.ComponentCallbacks
import com.jalrorex.reader.utils.ReaderHelper
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GiftCardReaderHelperProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> ReaderHelper {
    override fun invoke(): ReaderHelper {
        // Each invocation repeats the scope lookup with the stored qualifier and optional
        // parameter function.
        return callbacks.getDefaultScope().get(ReaderHelper::class, qualifier, function)
    }
}
