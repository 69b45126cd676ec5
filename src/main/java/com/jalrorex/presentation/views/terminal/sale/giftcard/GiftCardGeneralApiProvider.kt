/*
 * Wraps a Koin lookup of GeneralApi from the default scope of a ComponentCallbacks as a
 * no-argument function, so resolution is deferred until the function is called.
 */
package com.jalrorex.presentation.views.terminal.sale.giftcard

import android.content.ComponentCallbacks
import com.jalrorex.api.GeneralApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GiftCardGeneralApiProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> GeneralApi {
    override fun invoke(): GeneralApi {
        // The scope is fetched again on every call, and a null qualifier or parameter function
        // goes to Koin unchanged.
        return callbacks.getDefaultScope().get(GeneralApi::class, qualifier, function)
    }
}
