/*
 * Shows each dialog view effect using the activity's context and dialogCreator; every other
 * ViewEffect is ignored.
 */
package com.jalrorex.ui.sale.split

import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import kotlinx.coroutines.flow.FlowCollector

internal class ViewEffectCollector(
    private val activity: SplitTenderCreditActivity
) : FlowCollector<ViewEffect> {
    override suspend fun emit(value: ViewEffect) {
        if (value is DialogViewEffect) {
            value.dialogContent.display(activity.context, activity.dialogCreator)
        }
    }
}
