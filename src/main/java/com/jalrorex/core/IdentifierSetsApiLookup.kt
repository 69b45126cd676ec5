/*
 * Holds what is needed to resolve IdentifierSetsApi from Koin and performs that lookup only when
 * the object is called as a function.
 */
package com.jalrorex.core

import android.content.ComponentCallbacks
import com.jalrorex.api.IdentifierSetsApi
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class IdentifierSetsApiLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> IdentifierSetsApi {
    /**
     * Every call looks up the callbacks' default scope and passes the nullable qualifier and
     * parameters through.
     */
    override fun invoke(): IdentifierSetsApi =
        callbacks.getDefaultScope().get(IdentifierSetsApi::class, qualifier, function)
}
