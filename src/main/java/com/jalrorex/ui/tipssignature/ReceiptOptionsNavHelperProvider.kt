/*
 * Fetches a ReceiptOptionsNavHelper from the given component's Koin default scope on every invoke,
 * so it can serve as a lazy initializer.
 */
package com.jalrorex.ui.tipssignature

import android.content.ComponentCallbacks
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ReceiptOptionsNavHelperProvider(
    private val activity: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ReceiptOptionsNavHelper> {
    /**
     * The qualifier and the parameter factory are passed to Koin's get unchanged.
     */
    override fun invoke() = activity.getDefaultScope().get<ReceiptOptionsNavHelper>(qualifier = qualifier, parameters = parameters)
}
