/*
 * Shows receipts as read-only ticket rows in a RecyclerView, built on a diffing list adapter that
 * inflates the layout named by getLayoutId and passes each view to createViewHolder.
 * onBindViewHolder looks up the receipt at the position and hands it, with the adapter's one
 * shared date format, to the holder, which fills the text fields and hides the selection and
 * action controls.
 */
package com.jalrorex.util.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.TicketListRowBinding

import com.jalrorex.api.model.Receipt
import com.jalrorex.presentation.list.DifferListAdapter

import java.text.SimpleDateFormat
import java.util.Locale

class ActiveTicketsListAdapter : DifferListAdapter<Receipt, ActiveTicketsListAdapter.ViewHolder>(ReceiptDiffCallback()) {

    override fun getLayoutId(): Int = R.layout.ticket_list_row

    /**
     * One formatter is created per adapter and reused by every row: month/day/year, then a 12-hour
     * clock with an AM/PM marker taken from the device's default locale.
     */
    val format = SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.getDefault())

    override fun createViewHolder(view: View, viewType: Int): ViewHolder {
        val binding = TicketListRowBinding.bind(view)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder gets the shared formatter instead of building its own on each bind.
        holder.bind(item, format)
    }

    class ViewHolder(private val binding: TicketListRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(receipt: Receipt, dateFormat: SimpleDateFormat) {
            binding.ticketHolderNameTV.text = receipt.ticketName

            binding.ticketIdentifiersTV.text = receipt.identifierName

            binding.ticketTotalTV.text = receipt.receiptTotal.toString()

            binding.ticketTimeTV.text = dateFormat.format(receipt.receiptDate)

            // Hide the radio button and ticket actions
            binding.ticketRadioButton.visibility = View.GONE
            binding.deleteTicketSL.visibility = View.GONE
            binding.closeTicketSL.visibility = View.GONE

            // Show green check if this is a tab receipt
            binding.ticketGreenCheckIV.visibility = if (receipt.isTabReceipt) View.VISIBLE else View.GONE
        }
    }
}
