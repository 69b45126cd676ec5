package com.jalrorex.ui.transaction.details

import android.view.View
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding

/**
 * Binds a view of the transaction details screen to its FragmentTransactionDetailsBinding.
 */
internal object ViewBindingFunction : (View) -> FragmentTransactionDetailsBinding {
    /**
     * Generated binding's bind() looks up the child views by id, so the view must be the inflated
     * details layout root.
     */
    override fun invoke(view: View): FragmentTransactionDetailsBinding {
        return FragmentTransactionDetailsBinding.bind(view)
    }
}
