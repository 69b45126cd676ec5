/*
 * Turns a Koin lookup for the general API client into a callable `() -> GeneralApi`, capturing the
 * component whose default scope is searched plus the qualifier and parameter supplier.
 */
package com.jalrorex.ui.transaction.details

import android.content.ComponentCallbacks
import com.jalrorex.api.GeneralApi
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [GeneralApi] from the Koin default scope of [callbacks]. */
class GeneralApiProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scopeParameters: (() -> ParametersHolder)?,
) : Lambda<GeneralApi>(0),
    () -> GeneralApi {
    /**
     * The lookup happens at call time, not at construction; Koin throws if neither the scope nor
     * its parents define a matching instance.
     */
    override fun invoke(): GeneralApi =
        callbacks.getDefaultScope().get(
            GeneralApi::class,
            qualifier,
            scopeParameters,
        )
}
