/*
 * Adapts a View to FragmentManagePrintersBinding by binding it, for the fragment's viewBinding
 * delegate.
 */
package com.jalrorex.ui.settings.printer

import android.view.View
import ban.card.payanywhere.databinding.FragmentManagePrintersBinding

internal object PrintersBindingFactory : (View) -> FragmentManagePrintersBinding {
    override fun invoke(view: View) = FragmentManagePrintersBinding.bind(view)
}
