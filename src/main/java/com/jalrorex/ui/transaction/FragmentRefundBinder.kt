/*
 * Exposes the generated refund view binding's bind function as a function value.
 */
package com.jalrorex.ui.transaction

import android.view.View
import ban.card.payanywhere.databinding.FragmentRefundBinding

internal object FragmentRefundBinder {
    val instance: (View) -> FragmentRefundBinding = FragmentRefundBinding::bind
}
