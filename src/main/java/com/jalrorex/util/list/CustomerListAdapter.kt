/*
 * Shows customers as RecyclerView rows and reports which one was tapped, paging in more customers
 * as the list is scrolled. handleData replaces the backing list, and onBindViewHolder fills each
 * row from it through bindCustomerRow, which also attaches the click handler. The two constructor
 * flags decide whether a tap posts a CustomerSelectedEvent on the default EventBus or calls
 * onCustomerSelected. The inner ScrollListener and handleData share previousTotalItemCount, so
 * each new list size asks for more through addMoreCustomersOnScroll at most once.
 */
package com.jalrorex.util.list

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Customer
import com.jalrorex.core.log.NABLog
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.presentation.util.DebouncedCode
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.util.toFormattedPhone

import org.greenrobot.eventbus.EventBus

/**
 * pickEmailViaDialog takes precedence over passEmailList in selectCustomer; with both false, taps
 * go to onCustomerSelected.
 */
class CustomerListAdapter constructor(private val pickEmailViaDialog: Boolean, private val passEmailList: Boolean) : RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder>() {

    companion object {
        private val LOG_TAG = CustomerListAdapter::class.java.simpleName
    }

    /**
     * Called by ScrollListener when the end of the list is reached or a drag starts on a list that
     * fits on screen; nothing happens while it is null.
     */
    var addMoreCustomersOnScroll: (() -> Unit)? = null

    /**
     * One instance serves every row, so all row clicks go through the same debouncer.
     */
    private val clickDebouncer = DebouncedCode()

    class CustomerViewHolder(var customerRow: View) : RecyclerView.ViewHolder(customerRow) {
        val emailList: TextView = customerRow.findViewById<TextView>(R.id.emailList)
        val customerName: TextView = customerRow.findViewById<TextView>(R.id.customerName)
        var transactionCount: TextView = customerRow.findViewById<TextView>(R.id.customerTransactionCount)
        var phoneNumber: TextView = customerRow.findViewById<TextView>(R.id.phoneNumber)
        var loyaltyRewardIndicator: ImageView = customerRow.findViewById<ImageView>(R.id.loyaltyRewardIndicator)
    }

    /**
     * handleData empties and refills this same list rather than replacing the reference.
     */
    var customers: MutableList<Customer> = mutableListOf()

    var onCustomerSelected: ((Customer) -> Unit)? = null

    var showCustomerTransactionCount: Boolean = false

    var showCustomerLoyaltyStatus: Boolean = false

    override fun getItemCount(): Int {
        return customers.size
    }

    /**
     * Replaces the whole list and redraws every row. previousTotalItemCount is reset here, so
     * a new list of the same size as the last one can still ask for more on scroll.
     */
    fun handleData(matchingCustomerList: List<Customer>) {
        previousTotalItemCount = 0
        customers.clear()
        customers.addAll(matchingCustomerList)
        notifyDataSetChanged()
    }

    /**
     * Every view's text and visibility is set on each call, because recycled holders still carry
     * the previous customer's values.
     */
    private fun bindCustomerRow(holder: CustomerViewHolder, customer: Customer) {
        val context = holder.itemView.context

        val unNamed = customer.isUnNamed

        if (unNamed) {
            holder.customerName.text = context.getString(R.string.unnamed_customer)
        } else {
            holder.customerName.text = context.getString(R.string.two_input_space, customer.firstName, customer.lastName)
        }

        if (showCustomerTransactionCount) {
            // Counts above one use the formatted count string, exactly one uses the singular
            // string, and zero or below shows the no-transactions string.
            if (customer.transactionsCount > 1L) {
                holder.transactionCount.text = context.getString(R.string.transaction_count, customer.transactionsCount)
            } else if (customer.transactionsCount == 1L) {
                holder.transactionCount.text = context.getString(R.string.one_transaction)
            } else {
                holder.transactionCount.text = context.getString(R.string.no_transactions)
            }
            holder.transactionCount.visibility = View.VISIBLE
        } else {
            holder.transactionCount.visibility = View.GONE
        }

        if (customer.hasPhoneNumber()) {
            holder.phoneNumber.text = customer.phoneNumber.toFormattedPhone()
            holder.phoneNumber.visibility = View.VISIBLE
        } else {
            holder.phoneNumber.visibility = View.GONE
        }

        val emails = customer.emails

        // Joins emails with newlines and no trailing one, so ["a@x", "b@y"] becomes "a@x\nb@y".
        if (emails.isNotEmpty()) {
            val multipleEmailText = StringBuilder()
            for (i in emails.indices) {
                val email = emails[i]
                if (i == emails.size - 1) {
                    multipleEmailText.append(email)
                } else {
                    multipleEmailText.append("$email\n")
                }
            }
            holder.emailList.text = multipleEmailText.toString()
            holder.emailList.visibility = View.VISIBLE
        } else {
            holder.emailList.visibility = View.GONE
            // Text is cleared too, so a recycled row does not keep a previous customer's emails.
            holder.emailList.text = ""
        }
        val loyaltyStatus = customer.loyaltyStatus
        holder.loyaltyRewardIndicator.visibility  =
                if (showCustomerLoyaltyStatus && loyaltyStatus?.rewardAvailable == true) View.VISIBLE else View.GONE
        // The listener is replaced on every bind so it captures this row's current customer.
        holder.customerRow.setOnClickListener {
            clickDebouncer.execute {
                selectCustomer(it, customer)
            }
        }
    }

    private fun selectCustomer(it: View, customer: Customer) {
        hideSoftKeyboard(it, 2)
        val bus = EventBus.getDefault()

        if (pickEmailViaDialog) {
            // Zero emails posts the event without an email, one posts that email, and more than
            // one asks the user to choose.
            when {
                customer.emails.size == 0 -> bus.post(CustomerSelectedEvent(customer))
                customer.emails.size == 1 -> {
                    val email = customer.emails[0]
                    bus.post(CustomerSelectedEvent(customer, email))
                }
                customer.emails.size > 1 -> {
                    val context = it.context
                    val emailDialogBuilder = AlertDialog.Builder(context)
                    // The dialog cannot be cancelled, so it closes only when an email is picked,
                    // and that pick posts the event.
                    emailDialogBuilder.setCancelable(false)
                    emailDialogBuilder.setTitle(R.string.primary_email)
                    val emails = customer.emails.toTypedArray()
                    emailDialogBuilder.setItems(emails, DialogInterface.OnClickListener { _, which ->
                        bus.post(CustomerSelectedEvent(customer, emails[which]))
                    })
                    emailDialogBuilder.create().show()
                }
            }
        } else if (passEmailList) {
            when {
                customer.emails.size == 0 -> bus.post(CustomerSelectedEvent(customer))
                // Every email is passed on unchanged instead of a single chosen one.
                customer.emails.size >= 1 -> {
                    val emails = customer.emails
                    bus.post(CustomerSelectedEvent(customer = customer, customerEmails = emails))
                }
            }
        } else {
            onCustomerSelected?.invoke(customer)
        }
    }

    /**
     * Last item count for which the scroll listener handled the end of the list; handleData resets
     * it to 0.
     */
    @VisibleForTesting
    var previousTotalItemCount = 0

    /**
     * Inner class so it can read and update the adapter's previousTotalItemCount and callback.
     */
    inner class ScrollListener(private val layoutManager: LinearLayoutManager, private val generalApi: GeneralApi) :
        RecyclerView.OnScrollListener() {

        private var isDragging: Boolean = false

        private fun countItems(recyclerView: RecyclerView): Pair<Int, Int> {
            return Pair(recyclerView.childCount, layoutManager.itemCount)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            NABLog.d(LOG_TAG, "onScrollStateChanged() newState=$newState")
            isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING

            val (visibleItemCount, totalItemCount) = countItems(recyclerView)

            // When every item is already on screen (childCount equals itemCount), the list cannot
            // scroll, so starting a drag is what asks for more.
            if (isDragging && visibleItemCount == totalItemCount) {
                addMoreCustomersOnScroll?.invoke()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val (visibleItemCount, totalItemCount) = countItems(recyclerView)
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            NABLog.d(LOG_TAG, "onScrolled()" +
                    " dx=" + dx +
                    ", dy=" + dy +
                    " visibleItemCount=" + visibleItemCount +
                    " totalItemCount=" + totalItemCount +
                    " firstVisibleItemPosition=" + firstVisibleItemPosition)

            // if in test drive, do not send additional query
            if (generalApi.isTestDrive) return

            // Example: 20 items, first visible 12, 8 visible gives 12 + 8 >= 20, so the end is
            // reached; if previousTotalItemCount is already 20, nothing more happens.
            if (totalItemCount > 0 && firstVisibleItemPosition + visibleItemCount >= totalItemCount
                    && totalItemCount != previousTotalItemCount) {
                // Recorded before the movement check, so a callback with dx and dy both 0 marks
                // this size as handled without asking for more.
                previousTotalItemCount = totalItemCount

                if (dx != 0 || dy != 0) {
                    addMoreCustomersOnScroll?.invoke()
                }
            }

        }
    }

    override fun onBindViewHolder(holder: CustomerViewHolder, position: Int) {
        // Positions past the end of customers leave the holder unbound.
        if (customers.size > position) {
            val customer = customers[position]
            bindCustomerRow(holder, customer)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_customer_row, parent, false)
        return CustomerViewHolder(view)
    }

}
