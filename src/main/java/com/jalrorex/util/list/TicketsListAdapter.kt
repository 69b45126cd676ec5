/*
 * Lists open tickets and tabs in a ListView, where each row is a swipe layout that reveals delete
 * and close actions, and passes the user's choices to a TicketListListener. updateTickets replaces
 * both the shown receipts and a separate list of active receipts. Tapping a row makes that ticket
 * the only active one, reports it to the listener, sends it to the active-tickets adapter on
 * tablets and posts an OpenTicketSelectedEvent on the EventBus. Delete asks for confirmation and
 * then calls the listener; the row leaves the list only when updateAdapterAfterDelete is called.
 * Close goes straight to the listener.
 */
package com.jalrorex.util.list

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.TicketListRowBinding

import com.daimajia.swipe.SwipeLayout
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Receipt
import com.jalrorex.events.OpenTicketSelectedEvent
import com.jalrorex.util.DeviceUtil

import java.text.SimpleDateFormat
import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * Object for adding Generic tickets to a list view
 */
class TicketsListAdapter(val listener: TicketListListener, val generalApi: GeneralApi, val deviceUtil: DeviceUtil, private val activeTicketsAdapter: ActiveTicketsListAdapter?) : BaseAdapter() {
    /**
     * Rows shown in the list; updateTickets replaces them and updateAdapterAfterDelete removes one
     * at a time.
     */
    private val receipts: MutableList<Receipt> = mutableListOf()
    /**
     * Tickets currently marked active, kept apart from the shown rows; openTicket replaces its
     * contents with the single tapped ticket.
     */
    private val activeReceipts = mutableListOf<Receipt>()
    /**
     * Month/day/year with 12-hour time and an AM/PM marker; the locale affects only
     * locale-dependent text such as the marker.
     */
    private val dateFormat = SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.getDefault())

    override fun getCount(): Int = receipts.size

    override fun getItem(position: Int): Any = receipts[position]

    /**
     * The id is just the position, so ids do not stay with a ticket across updateTickets.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, bindingView: View?, parent: ViewGroup): View {
        // A recycled row view is bound again, and a new row is inflated only when none is passed
        // in.
        val binding: TicketListRowBinding =
            bindingView?.let { TicketListRowBinding.bind(it) } ?: run {
                val layoutInflater = LayoutInflater.from(parent.context)
                TicketListRowBinding.inflate(layoutInflater, parent, false)
            }

        // Guards against an empty list or a negative position; with no receipt, the row is
        // returned with no data or listeners set.
        val receipt: Receipt? = if (receipts.isNotEmpty() && position >= 0) {
            receipts[position]
        } else {
            null
        }

        receipt?.let { ticket ->
            binding.ticketHolderNameTV.text = ticket.ticketName
            binding.ticketIdentifiersTV.text = ticket.identifierName
            binding.ticketTotalTV.text = ticket.receiptTotal.toString()
            val date = ticket.receiptDate
            binding.ticketTimeTV.text = dateFormat.format(date)
            // The radio button is always hidden and the delete action is always shown; the green
            // check appears only on tab receipts.
            binding.ticketRadioButton.visibility = View.GONE
            if (ticket.isTabReceipt) {
                binding.deleteTicketSL.visibility = View.VISIBLE
                binding.ticketGreenCheckIV.visibility = View.VISIBLE
            } else {
                binding.deleteTicketSL.visibility = View.VISIBLE
                binding.ticketGreenCheckIV.visibility = View.GONE
            }

            // The row is disabled while swiped open so taps go to the revealed actions
            binding.root.addSwipeListener(
                object : SwipeLayout.SwipeListener {
                    override fun onClose(layout: SwipeLayout) {
                        layout.isEnabled = true
                    }

                    override fun onStartOpen(layout: SwipeLayout) {
                        layout.isEnabled = false
                    }

                    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
                    }

                    override fun onOpen(layout: SwipeLayout) {
                    }

                    override fun onStartClose(layout: SwipeLayout) {
                    }

                    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                    }
                },
            )

            // Each listener captures this row's ticket, so a recycled row acts on the ticket it
            // was last bound to.
            binding.root.setOnClickListener {
                openTicket(this, ticket, it)
            }

            binding.deleteTicketSL.setOnClickListener {
                confirmDeleteTicket(parent, ticket, this, it)
            }

            binding.closeTicketSL.setOnClickListener {
                closeTicketClicked(this, ticket, it)
            }
        }

        return binding.root
    }

    /**
     * Removes a deleted ticket and refreshes the active tickets
     *
     * @param receipt Receipt ticket that was deleted
     */
    fun updateAdapterAfterDelete(receipt: Receipt) {
        receipts.remove(receipt)
        // The active list and its observers are updated only when the deleted ticket was among the
        // active ones, matched by id rather than by equality.
        if (activeReceipts.removeIf { it.id == receipt.id }) {
            listener.updateActiveTickets(activeReceipts)
            activeTicketsAdapter?.submitList(activeReceipts)
        }
        notifyDataSetChanged()
        activeTicketsAdapter?.submitList(activeReceipts)
    }

    fun updateTickets(
        tickets: List<Receipt>,
        activeTickets: List<Receipt>,
    ) {
        receipts.clear()
        receipts.addAll(tickets)
        activeReceipts.clear()
        activeReceipts.addAll(activeTickets)
        notifyDataSetChanged()
    }

    /**
     * The handlers take the adapter as a parameter and reach its private lists and collaborators
     * through adapter.run.
     */
    companion object {
        private fun openTicket(
            adapter: TicketsListAdapter,
            receipt: Receipt,
            view: View,
        ) {
            adapter.run {
                activeReceipts.clear()
                activeReceipts.add(receipt)
                // The listener is told on every device, but the active-tickets adapter only on
                // tablets.
                listener.updateActiveTickets(activeReceipts)
                activeTicketsAdapter?.run {
                    if (deviceUtil.isTablet()) {
                        submitList(activeReceipts)
                    }
                }
                EventBus.getDefault().post(OpenTicketSelectedEvent(receipt))
            }
        }

        private fun confirmDeleteTicket(
            parent: ViewGroup,
            receipt: Receipt,
            adapter: TicketsListAdapter,
            view: View,
        ) {
            // Title and message differ for tabs and plain tickets; yes hands off to
            // deleteTicketConfirmed, and no does nothing.
            AlertDialog.Builder(parent.context)
                .setTitle(
                    parent.context.getString(
                        if (receipt.isTabReceipt) R.string.title_delete_tab else R.string.title_delete_ticket,
                    ),
                )
                .setMessage(if (receipt.isTabReceipt) R.string.message_delete_tab else R.string.message_delete_ticket)
                .setPositiveButton(R.string.yes) { dialog, which ->
                    deleteTicketConfirmed(adapter, receipt, dialog, which)
                }.setNegativeButton(R.string.no) { dialog, which ->
                    onDeleteCancelled(dialog, which)
                }
                .create().show()
        }

        private fun deleteTicketConfirmed(
            adapter: TicketsListAdapter,
            receipt: Receipt,
            dialog: DialogInterface,
            buttonId: Int,
        ) {
            adapter.run {
                // Only asks the listener to delete; the rows stay until updateAdapterAfterDelete
                // is called.
                listener.deleteTicket(receipt)
            }
        }

        private fun onDeleteCancelled(
            dialog: DialogInterface,
            buttonId: Int,
        ) {
        }

        private fun closeTicketClicked(adapter: TicketsListAdapter, receipt: Receipt, view: View) {
            adapter.run {
                listener.closeTicket(receipt)
            }
        }
    }
}
