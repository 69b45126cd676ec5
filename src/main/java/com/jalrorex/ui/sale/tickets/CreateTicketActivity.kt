/*
 * Hosts CreateTicketDialogFragment in an otherwise empty layout. It builds the fragment from a
 * receipt in the intent extras when one is present, and otherwise from the card passed in those
 * extras.
 */
package com.jalrorex.ui.sale.tickets

import androidx.core.os.BundleCompat

import ban.card.payanywhere.R

import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseReaderActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateTicketActivity : BaseReaderActivity() {

    private lateinit var createTicketDialogFragment: CreateTicketDialogFragment
    val viewModel: CreateTicketTabViewModel by viewModel()

    override fun onCreateActions() {
        super.onCreateActions()
        setContentViewNoMargin(R.layout.empty_activity)

        // Without extras no fragment is created, and createTicketDialogFragment stays
        // uninitialized.
        intent.extras?.let {
            // mCard is set even when a receipt is present and may be null.
            mCard = BundleCompat.getParcelable(it, "creditCard", CreditCard::class.java)

            createTicketDialogFragment = BundleCompat.getParcelable(it, EXTRA_UPDATE_CARD_RECEIPT, Receipt::class.java)
                ?.let { receipt ->
                    CreateTicketDialogFragment.newInstance(receipt)
                }
                ?: CreateTicketDialogFragment.newInstance(mCard)

            supportFragmentManager.beginTransaction().apply {
                // Because replace is used, a fragment already in fragmentContainer is swapped out
                // rather than stacked.
                replace(R.id.fragmentContainer, createTicketDialogFragment, FRAGMENT_TAG)
                commit()
            }
        }
    }

    companion object {
        const val EXTRA_UPDATE_CARD_RECEIPT = "extra_update_card_receipt"
        const val FRAGMENT_TAG = "createTicketFragment"
    }
}
