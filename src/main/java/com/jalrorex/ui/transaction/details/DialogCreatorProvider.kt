/*
 * Holds everything needed to fetch a `DialogCreator` later and exposes that fetch as a no-argument
 * function value, letting callers pass it wherever a Kotlin function type is expected.
 */
package com.jalrorex.ui.transaction.details

import android.content.ComponentCallbacks
import com.jalrorex.core_ui.util.DialogCreator
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [DialogCreator] from the Koin default scope of [callbacks]. */
class DialogCreatorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scopeParameters: (() -> ParametersHolder)?,
) : Lambda<DialogCreator>(0),
    () -> DialogCreator {
    /**
     * The scope parameters supplier, when non-null, is forwarded untouched to Koin; the result is
     * not stored, so repeated calls repeat the lookup.
     */
    override fun invoke(): DialogCreator =
        callbacks.getDefaultScope().get(
            DialogCreator::class,
            qualifier,
            scopeParameters,
        )
}
