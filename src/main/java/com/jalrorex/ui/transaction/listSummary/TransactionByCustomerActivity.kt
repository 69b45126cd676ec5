/*
 * Shows one customer's transactions in a vertical list under a toolbar whose back arrow finishes
 * the activity. onCreateActions sets the content view, copies the intent extras into fields and
 * only then builds the views, because the list adapter is created with those values.
 * setEmptyContentTextShort swaps the list for an empty-state panel.
 */
package com.jalrorex.ui.transaction.listSummary

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.paengine.databinding.ActivityTransactionsByCustomerBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.util.list.TransactionsListAdapter

class TransactionByCustomerActivity : BaseTransactionsActivity() {

    private val binding by viewBinding { ActivityTransactionsByCustomerBinding.inflate(layoutInflater) }
    /**
     * Stays -1 when the intent carries no extras; with extras but no CUSTOMER_EXTRA key,
     * Bundle.getLong returns 0 instead.
     */
    private var customerId: Long = -1
    private var payAnywhereCustomer = false

    private fun setUpViews() = with(binding) {
        toolbar.run {
            setTitle(R.string.transactions)
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener(::onNavigationClick)
        }
        val createTransactionListAdapter =
            TransactionsListAdapter(this@TransactionByCustomerActivity, customerId, payAnywhereCustomer)
        createTransactionListAdapter.refresh()
        transactionList.also { transactionList ->
            transactionList.adapter = createTransactionListAdapter
            transactionList.layoutManager = LinearLayoutManager(this@TransactionByCustomerActivity).also {
                it.orientation = RecyclerView.VERTICAL
            }
            // The scroll listener is built from the layout manager assigned just above, so the
            // cast always holds.
            transactionList.addOnScrollListener(createTransactionListAdapter.ScrollListener(transactionList.layoutManager as LinearLayoutManager))
        }
    }

    private fun onNavigationClick(view: View) {
        this.finish()
    }

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        intent.extras?.let { extras ->
            customerId = extras.getLong(CUSTOMER_EXTRA)
            payAnywhereCustomer = extras.getBoolean(PAYANYWHERE_CUSTOMER_EXTRA, false)
        }
        setUpViews()
    }

    /**
     * Hides the list and the long message while showing the panel, image and short message, so the
     * empty state replaces the list rather than overlaying it; a null message leaves the text
     * blank.
     */
    fun setEmptyContentTextShort(emptyMsgShort: String?) {
        binding.run {
            transactionList.visibility = View.GONE
            emptyContentTextLong.visibility = View.GONE
            emptyContentLayout.visibility = View.VISIBLE
            emptyContentTextShort.visibility = View.VISIBLE
            emptyContentImageView.visibility = View.VISIBLE
            emptyContentImageView.setBackgroundResource(R.drawable.no_transactions)
            emptyContentTextShort.text = emptyMsgShort
        }
    }

    companion object {
        const val CUSTOMER_EXTRA = "customerExtra"
        const val PAYANYWHERE_CUSTOMER_EXTRA = "payAnywhereCustomerExtra"
    }
}
