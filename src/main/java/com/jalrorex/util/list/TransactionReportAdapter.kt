/*
 * Shows transactions as rows in a RecyclerView list. Each row shows the amount, the customer name,
 * a type label, and a timestamp, and it is coloured red when the sale is incomplete. The adapter
 * owns one date formatter and one flag, and passes both into every view holder bind. The flag,
 * fixed when the adapter is built, decides whether tapping a row opens the details as a new
 * activity or as a dialog fragment on the current activity.
 */
package com.jalrorex.util.list

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.google.android.material.snackbar.Snackbar
import com.jalrorex.api.TransactionInfo
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.UICoreActivity
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paengine.databinding.ItemListTransactionRowBinding
import com.jalrorex.presentation.list.DifferListAdapter
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity
import com.jalrorex.ui.transaction.details.TransactionDetailsFragment
import com.jalrorex.ui.transaction.listSummary.core.PATransactionsListAdapter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows are compared through TransactionDiffCallback when the list is replaced.
 */
class TransactionReportAdapter(private val openDetailsInDialog: Boolean) : DifferListAdapter<TransactionInfo, TransactionReportAdapter.TransactionViewHolder>(TransactionDiffCallback()) {
    override fun getLayoutId(): Int = R.layout.item_list_transaction_row
    /**
     * Every row is formatted with this one instance, using a two-digit month, day and year and a
     * 12-hour clock. The US locale keeps the AM/PM marker in English.
     */
    private val dateFormat = SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US)

    override fun createViewHolder(v: View, viewType: Int): TransactionViewHolder {
        // The view comes from the layout in getLayoutId, so that layout must match this binding.
        val binding = ItemListTransactionRowBinding.bind(v)
        return TransactionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val transactionInfo = getItem(position)
        holder.bind(transactionInfo, dateFormat, openDetailsInDialog)
    }


    /**
     * Each bind resets the amount, name, label, colours, timestamp and click listener, so a
     * recycled row keeps nothing from its previous item.
     */
    class TransactionViewHolder(private val binding: ItemListTransactionRowBinding) : RecyclerView.ViewHolder(binding.root) {
        private fun bindSale(info: TransactionInfo) {
            // A void flagged as a reversal is labelled as a reversal; with a null saleType the
            // label is cleared.
            if (info.saleType == TransactionType.VOID && info.isReversal) {
                binding.transactionType.setText(R.string.reversal)
            } else if (info.saleType != null) {
                val saleTransactionType = PATransactionsListAdapter.getSaleTransactionType(
                    info.saleType,
                    info.saleNetwork,
                )
                binding.transactionType.setText(saleTransactionType)
            } else {
                binding.transactionType.text = ""
            }
            // Both complete branches use gray for the amount and the label.
            val color = ContextCompat.getColor(binding.root.context, R.color.navigation_drawer_gray)
            binding.transactionValue.setTextColor(color)
            binding.transactionType.setTextColor(color)
        }


        /**
         * Only incomplete transactions reach this method, and they get red text in place of gray.
         */
        private fun bindIncomplete() {
            binding.transactionType.setText(R.string.incomplete_split_tender_sale)
            val color = ContextCompat.getColor(binding.root.context, R.color.red)
            binding.transactionValue.setTextColor(color)
            binding.transactionType.setTextColor(color)
        }

        private fun showDetails(transactionInfo: TransactionInfo, openDetailsInDialog: Boolean) {
            // The row's context must be a UICoreActivity, and the dialog path also needs a
            // BaseActivity.
            val activity = binding.root.context as UICoreActivity
            val id = transactionInfo.receiptId
            // A receiptId of -1 means there are no details to open, so only a snackbar is shown.
            if (id == -1L) {
                activity.showSnackBar(R.string.error_transaction_details, Snackbar.LENGTH_SHORT)
                return
            }

            // Only a complete sale with a non-null, non-split-tender type passes its nabPk. For
            // example, a complete SPLIT_TENDER sale or any incomplete sale sends -1.
            val transactionId =
                if (transactionInfo.saleType == null || transactionInfo.saleType == TransactionType.SPLIT_TENDER || !transactionInfo.isComplete)
                    -1L
                else
                    transactionInfo.nabPk

            // The activity path always asks for related transactions to be shown.
            if (!openDetailsInDialog) {
                val intent = Intent(activity, TransactionDetailsActivity::class.java)
                intent.putExtra("receiptId", transactionInfo.receiptId)
                intent.putExtra("transactionId", transactionId)
                intent.putExtra("showRelatedTransactions", true)
                activity.startActivity(intent)
            } else {
                val df = TransactionDetailsFragment.newInstance(
                    transactionInfo.receiptId,
                    transactionId,
                    false,
                    true
                )

                df.show((activity as BaseActivity).supportFragmentManager, "")
            }
        }

        fun bind(transactionInfo: TransactionInfo, dateFormatter: SimpleDateFormat, openDetailsInDialog: Boolean) {
            // The amount is shown through saleAmount's own toString.
            binding.transactionValue.text = transactionInfo.saleAmount.toString()
            // An empty customer name is replaced with the unnamed-customer text.
            binding.employeeName.text = transactionInfo.customerName.ifEmpty { binding.root.context.getString(R.string.unnamed_customer) }

            // Incompleteness is checked first, so an incomplete void reversal still gets the
            // incomplete label.
            if (!transactionInfo.isComplete) {
                bindIncomplete()
            } else {
                bindSale(transactionInfo)
            }

            // With no saleDate the timestamp is cleared, so a recycled row does not show the
            // previous item's time.
            binding.transactionTimeStamp.text = transactionInfo.saleDate?.let {
                dateFormatter.format(it)
            } ?: ""

            // The listener captures this item and the flag, and it is replaced on every bind.
            binding.root.setOnClickListener { showDetails(transactionInfo, openDetailsInDialog) }
        }
    }


}
