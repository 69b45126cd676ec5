/*
 * Resolves CartUtil from the Koin default scope of the given component whenever it is invoked. It
 * forwards the optional qualifier and parameter supplier, so it fits where a () -> CartUtil is
 * expected.
 */
package com.jalrorex.ui.inventory.search

import android.content.ComponentCallbacks
import com.jalrorex.util.CartUtil
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CartUtilProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
): Function0<CartUtil> {
    override fun invoke(): CartUtil = callbacks.getDefaultScope().get(CartUtil::class, qualifier, function)
}
