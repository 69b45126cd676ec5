/*
 * Shows a list of related transactions handed in through the launching intent. onCreateActions
 * sets the content view and reads a parcelable TransactionInfo list stored under
 * TRANSACTION_LIST_EXTRA. It then calls setUpViews, which sets up the toolbar and binds that list
 * to a TransactionsListAdapter. The list has to be read before setUpViews runs, because the
 * adapter is attached only when the list is non-null.
 */
package com.jalrorex.ui.transaction.details

import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import ban.card.payanywhere.R
import com.jalrorex.api.TransactionInfo
import com.jalrorex.paengine.databinding.ActivityTransactionsByCustomerBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.util.list.TransactionsListAdapter

class RelatedTransactionActivity : BaseTransactionsActivity() {
  private val binding: ActivityTransactionsByCustomerBinding by viewBinding {
    ActivityTransactionsByCustomerBinding.inflate(layoutInflater)
  }

  /**
   * Stays null when the intent has no extras or no list under the key, and the list view then gets
   * no adapter.
   */
  private var transactions: ArrayList<TransactionInfo>? = null

  private fun setUpViews() {
    val toolbar = binding.toolbar
    toolbar.setTitle(R.string.related_transactions)
    this.setSupportActionBar(toolbar)
    toolbar.setNavigationIcon(R.drawable.back_darkblue)
    // The back arrow simply finishes the activity.
    toolbar.setNavigationOnClickListener { v: View -> closeOnNavigate(v) }
    transactions?.let {
      val transactionList = TransactionsListAdapter(this, it)
      binding.transactionList.adapter = transactionList
    }
  }

  private fun closeOnNavigate(@Suppress("UNUSED_PARAMETER") view: View?) {
    finish()
  }

  override fun onCreateActions() {
    super.onCreateActions()
    setContentView(binding.root)
    val extras: Bundle? = intent.extras
    if (extras != null) {
      this.transactions = BundleCompat.getParcelableArrayList(extras, TRANSACTION_LIST_EXTRA, TransactionInfo::class.java)
    }
    setUpViews()
  }

  companion object {
    /**
     * Callers must use this key when putting the transaction list into the intent.
     */
    const val TRANSACTION_LIST_EXTRA = "transactionListExtra"
  }
}
