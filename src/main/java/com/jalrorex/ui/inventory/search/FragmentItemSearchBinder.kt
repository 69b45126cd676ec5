package com.jalrorex.ui.inventory.search

import android.view.View
import ban.card.payanywhere.databinding.FragmentItemSearchBinding

/** Binds the fragment's root view to its view binding */
private object FragmentItemSearchBinder : (View) -> FragmentItemSearchBinding {
    /**
     * Only valid for a view inflated from the item search layout.
     */
    override fun invoke(view: View): FragmentItemSearchBinding {
        return FragmentItemSearchBinding.bind(view)
    }
}
