/*
 * Defers lookup of GiftCardRepository until it is needed: each invoke asks the component's default
 * Koin scope for it, forwarding the optional qualifier and parameter supplier unchanged.
 */
package com.jalrorex.ui.transaction

import android.content.ComponentCallbacks
import com.jalrorex.domain.giftcard.GiftCardRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the GiftCardRepository from the component's default Koin scope.
class RefundFragmentInjectGiftCardRepository(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: (() -> ParametersHolder)?,
) : Function0<GiftCardRepository> {
  /**
   * No caching happens here, so each call resolves again.
   */
  override fun invoke(): GiftCardRepository = callbacks.getDefaultScope().get<GiftCardRepository>(GiftCardRepository::class, qualifier, function)
}
