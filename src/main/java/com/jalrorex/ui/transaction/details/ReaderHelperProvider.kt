/*
 * Captures a component, an optional qualifier and an optional parameter supplier, and implements
 * `() -> ReaderHelper` so the reader helper is fetched from Koin only when the function is called.
 */
package com.jalrorex.ui.transaction.details

import android.content.ComponentCallbacks
import com.jalrorex.reader.utils.ReaderHelper
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [ReaderHelper] from the Koin default scope of [callbacks]. */
class ReaderHelperProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scopeParameters: (() -> ParametersHolder)?,
) : Lambda<ReaderHelper>(0),
    () -> ReaderHelper {
    /**
     * Each invocation performs a fresh scope lookup; the instance returned depends on the Koin
     * definition, and a missing definition results in a thrown exception.
     */
    override fun invoke(): ReaderHelper =
        callbacks.getDefaultScope().get(
            ReaderHelper::class,
            qualifier,
            scopeParameters,
        )
}
