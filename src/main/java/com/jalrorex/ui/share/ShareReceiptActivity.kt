/*
 * Hosts the receipt-sharing dialog in an otherwise empty activity. The activity's launch extras
 * become the dialog fragment's arguments, so the fragment sees the caller's data.
 */
package com.jalrorex.ui.share

import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionsActivity

class ShareReceiptActivity : BaseTransactionsActivity() {

    private val binding by viewBinding { EmptyActivityBinding.inflate(layoutInflater) }

    override fun onCreateActions() {
        super.onCreateActions()

        setContentView(binding.root)

        val newFragment = ShareReceiptDialogFragment()
        // The extras are handed over unchanged, so the fragment reads the same keys the caller put
        // on the intent.
        newFragment.arguments = intent.extras

        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, newFragment)
            .commit()
    }

}
