/*
 * Shows a decline message on the second screen, naming the failure and suggesting a retry or
 * another payment method.
 */
package com.jalrorex.ui.sale.tickets

import android.content.Context

import ban.card.payanywhere.R

import com.jalrorex.reader.interfaces.ISecondScreenService

private suspend fun showDeclineView(
    service: ISecondScreenService,
    context: Context
) {
    service.showDeclineView(
        context.getString(R.string.unable_to_process),
        context.getString(R.string.try_again_use_other_payment),
        null,
        2
    )
}
