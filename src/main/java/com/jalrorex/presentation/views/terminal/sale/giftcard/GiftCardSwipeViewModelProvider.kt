/*
 * Packages a Koin request for GiftCardSwipeViewModel, tied to a ViewModelStoreOwner, as a
 * no-argument function so the model is resolved only when first invoked.
 */
package com.jalrorex.presentation.views.terminal.sale.giftcard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.jalrorex.presentation.viewmodels.giftcard.GiftCardSwipeViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GiftCardSwipeViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : () -> ViewModel {
    /**
     * The result is typed as the base ViewModel, so callers who need GiftCardSwipeViewModel
     * members must cast it.
     */
    override fun invoke(): ViewModel {
        return owner.getViewModel(qualifier, GiftCardSwipeViewModel::class, function)
    }
}
