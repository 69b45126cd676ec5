/*
 * Supplies a GiftCardRepository from Koin as a deferred no-argument function, for places that
 * expect a lazy factory.
 */
package com.jalrorex.ui.tipssignature

import android.content.ComponentCallbacks
import com.jalrorex.domain.giftcard.GiftCardRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GiftCardRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<Any> {

    /**
     * Each call queries the default scope again and returns the result typed only as Any.
     */
    override fun invoke(): Any =
        callbacks.getDefaultScope()
            .get(GiftCardRepository::class, qualifier, function)
}
