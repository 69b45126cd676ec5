/*
 * Defers resolving the gift card repository: constructing this object does no lookup, and the
 * stored component, qualifier and parameter supplier are only used once the function value is
 * invoked.
 */
package com.jalrorex.ui.transaction.details

import android.content.ComponentCallbacks
import com.jalrorex.domain.giftcard.GiftCardRepository
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [GiftCardRepository] from the Koin default scope of [callbacks]. */
class GiftCardRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val scopeParameters: (() -> ParametersHolder)?,
) : Lambda<GiftCardRepository>(0),
    () -> GiftCardRepository {
    /**
     * Resolution is repeated on each invocation with the same qualifier and parameters; the class
     * keeps no reference to the returned instance, and an unresolvable type raises a Koin
     * exception.
     */
    override fun invoke(): GiftCardRepository =
        callbacks.getDefaultScope().get(
            GiftCardRepository::class,
            qualifier,
            scopeParameters,
        )
}
