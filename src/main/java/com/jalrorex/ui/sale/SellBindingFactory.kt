/*
 * Binds an already inflated sell fragment view to FragmentSellBinding, as a reusable function
 * object.
 */
package com.jalrorex.ui.sale

import android.view.View
import ban.card.payanywhere.databinding.FragmentSellBinding

object SellBindingFactory : (View) -> FragmentSellBinding {
    override fun invoke(view: View) = FragmentSellBinding.bind(view)
}
