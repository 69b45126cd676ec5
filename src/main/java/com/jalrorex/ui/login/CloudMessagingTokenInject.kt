/*
 * Holds what is needed to fetch a CloudMessagingToken from the component's default Koin scope, and
 * does the fetch only when invoked as a function.
 */
package com.jalrorex.ui.login

import android.content.ComponentCallbacks
import com.jalrorex.api.CloudMessagingToken
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CloudMessagingTokenInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<CloudMessagingToken> {
    /**
     * A null qualifier or parameter supplier is passed through as is, so Koin looks up the plain
     * definition.
     */
    override operator fun invoke(): CloudMessagingToken =
        callbacks.getDefaultScope().get<CloudMessagingToken>(
            CloudMessagingToken::class,
            qualifier,
            function
        )
}
