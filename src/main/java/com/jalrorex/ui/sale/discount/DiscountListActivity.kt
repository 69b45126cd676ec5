/*
 * Hosts the discount list screen: it sets the bound layout as content, reads an optional credit
 * card from the intent extras under "creditCard", wires a toolbar whose close icon finishes the
 * activity, and places a DiscountListFragment built with that card into the fragment container.
 */
package com.jalrorex.ui.sale.discount

import androidx.core.os.BundleCompat

import ban.card.payanywhere.databinding.ActivityDiscountListBinding

import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.presentation.util.viewBinding

class DiscountListActivity : BaseReaderActivity() {
    private val binding by viewBinding { ActivityDiscountListBinding.inflate(layoutInflater) }

    override fun onCreateActions() {
        super.onCreateActions()
        with(binding) {
            setContentView(root)
            // With no extras or no such key the card is null and is handed to the fragment as
            // null.
            val creditCard = intent.extras?.let { BundleCompat.getParcelable(it, "creditCard", CreditCard::class.java) }
            setSupportActionBar(toolbar)

            toolbar.setNavigationIcon(ban.card.payanywhere.R.drawable.close_darkblue)
            toolbar.setNavigationOnClickListener { finish() }
            supportFragmentManager.beginTransaction().apply {
                replace(fragmentContainer.id, DiscountListFragment.newInstance(creditCard))
                commit()
            }
        }
    }
}
