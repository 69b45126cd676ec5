/*
 * Binds an inflated manage-stock fragment view to its generated view binding, used as a function.
 */
package com.jalrorex.ui.inventory

import android.view.View

import ban.card.payanywhere.databinding.FragmentManageStockBinding

internal object ManageStockBindingFactory : (View) -> FragmentManageStockBinding {

    override fun invoke(view: View) = FragmentManageStockBinding.bind(view)

}
