/*
 * Shows open tickets in a paged list and active tickets in a second list, loading them through
 * TicketsAndTabsApi off the main thread. Once the view exists, the adapters are built first, then
 * the click and scroll listeners, then the first load. Scrolling to the end of the list while more
 * pages exist fetches the next page, and loadingMore keeps this to one page at a time. Both
 * adapters read activeTickets from the same API object. Deleting a ticket cancels any kitchen
 * order, deletes the ticket, and may clear the cart and go home.
 */
package com.jalrorex.ui.sale.tickets

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentTicketsListBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ticketstabs.TicketsAndTabsApi
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.manager.KitchenDisplayManager
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.ActiveTicketsListAdapter
import com.jalrorex.util.list.TicketListListener
import com.jalrorex.util.list.TicketsListAdapter
import extensions.finishedOrFinishing
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Acts as the TicketListListener handed to TicketsListAdapter, so the adapter's row actions call
 * back into the delete, close and active-ticket methods here.
 */
class TicketsListFragment : BaseFragment(), TicketListListener {

    private val deviceUtil by inject<DeviceUtil>()
    private val dispatchers by inject<CoroutineDispatchers>()
    private val kitchenDisplayManager by inject<KitchenDisplayManager>()
    private val ticketsAndTabsApi by inject<TicketsAndTabsApi>()
    private val binding by viewBinding(FragmentTicketsListBinding::bind)

    private var ticketsAdapter: TicketsListAdapter? = null
    private var activeTicketsAdapter: ActiveTicketsListAdapter? = null
    /**
     * True while a next-page load started by the scroll listener is running; reset at the end of
     * loadTickets so reaching the list end triggers only one page fetch at a time.
     */
    private var loadingMore = false

    companion object {
        @JvmStatic
        fun newInstance(): TicketsListFragment {
            val fragment = TicketsListFragment()
            // On tablets refresh runs right away; the fragment has no view yet, so loadTickets
            // returns at once and the null-adapter and view checks turn the rest into no-ops.
            if (fragment.deviceUtil.isTablet()) {
                fragment.refresh()
            }
            return fragment
        }

        val TAG: String = TicketsListFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentTicketsListBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: setUpViews creates the adapters that loadTickets later fills, and the
        // scroll listener is attached before the first load.
        setUpViews()
        setUpListeners()
        loadTickets()
    }

    private fun setUpViews() {
        val activeAdapter = ActiveTicketsListAdapter().apply {
            // Seeds the active list from the API's current activeTickets so it has content before
            // the first load finishes.
            submitList(ticketsAndTabsApi.activeTickets)
        }
        activeTicketsAdapter = activeAdapter

        binding.activeNowRV.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = activeAdapter
        }

        // The ticket adapter receives this fragment as its listener and the active adapter
        // alongside it.
        ticketsAdapter = TicketsListAdapter(this, mGeneralApi, deviceUtil, activeAdapter)

        binding.allTicketsRV.adapter = ticketsAdapter
    }

    private fun setUpListeners() {
        binding.apply {
            combineSelectedTicketsButton.setOnClickListener { onCombineClick(it) }
            deleteSelectedTicketsButton.setOnClickListener { onDeleteClick(it) }
            filterTicketsIV.setOnClickListener { onFilterClick(it) }

            allTicketsRV.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    // Fetches the next page only when scrolling stops with the last row visible,
                    // the API reports more pages, and no page load is running; with 20 rows,
                    // lastVisiblePosition 19 meets count - 1 = 19.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && binding.allTicketsRV.lastVisiblePosition >= (binding.allTicketsRV.count - 1) && ticketsAndTabsApi.isPaginationAvailable() && !loadingMore) {
                        loadingMore = true
                        loadTickets(true)
                    }
                }

                override fun onScroll(
                    view: AbsListView?,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int,
                ) {
                    // Do nothing
                }
            })
        }
    }

    private fun onDeleteClick(view: View) {
    }

    private fun onCombineClick(view: View) {
    }

    private fun onFilterClick(view: View) {
    }

    private fun loadTickets(loadMore: Boolean = false) {
        // Returns early without a view, because viewLifecycleOwner cannot be used then.
        if (view == null) {
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            showProgress()

            // The API call runs on the io dispatcher. Its result is read three ways: null means
            // not live or failed, non-blank text is an error message, and blank means success.
            val errorMsg = withContext(dispatchers.io) {
                try {
                    if (AppRunningModeScope.isLive()) {
                        ticketsAndTabsApi.getAllTickets(loadMore)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    NABLog.e(e)
                    null
                }
            }

            // A null result, including non-live mode and any caught exception, is reported as
            // having no tickets.
            if (errorMsg == null) {
                showSnackBar(getString(R.string.no_tickets))
            } else if (errorMsg.isNotBlank()) {
                showNoOpenTickets(true)
                showNoActiveTickets(true)
                showSnackBar(errorMsg)
            } else {
                // On success the tickets are read back with getAllTickets() on the main thread and
                // pushed to both adapters, then each empty-state label follows its own list.
                val openTickets = ticketsAndTabsApi.getAllTickets()
                ticketsAdapter?.updateTickets(openTickets, ticketsAndTabsApi.activeTickets)
                activeTicketsAdapter?.submitList(ticketsAndTabsApi.activeTickets)
                showNoActiveTickets(activeTicketsAdapter?.itemCount == 0)
                showNoOpenTickets(openTickets.isEmpty())
            }
            // Cleared on every outcome so the next scroll to the end can request another page.
            loadingMore = false
            hideProgress()
        }
    }

    /**
     * Starts an asynchronous reload, while the active list is refreshed at once from the API's
     * current state, before that load finishes.
     */
    fun refresh() {
        NABLog.d(TAG, "sync refresh")
        loadTickets()

        activeTicketsAdapter?.submitList(ticketsAndTabsApi.activeTickets)
        showNoActiveTickets(activeTicketsAdapter?.itemCount == 0)
    }

    override fun onResume() {
        super.onResume()

        // Redraws both lists from their current data each time the screen resumes.
        ticketsAdapter?.notifyDataSetChanged()
        activeTicketsAdapter?.notifyDataSetChanged()
    }

    private fun showSnackBarById(messageResId: Int) {
        showSnackBar(messageResId, 0)
    }

    override fun updateActiveTickets(receiptList: List<Receipt>) {
        // Only stores the list in the shared API object; neither adapter is resubmitted here.
        ticketsAndTabsApi.setActiveTickets(receiptList)
    }

    override fun deleteTicket(receipt: Receipt) {
        viewLifecycleOwner.lifecycleScope.launch {
            showProcessingDialog(R.string.delete_ticket_progrsss)

            // Any kitchen display order is cancelled before the ticket is deleted; if that cancel
            // throws, the delete is skipped and the result is null.
            val deleteTable = withContext(dispatchers.io) {
                try {
                    // Cancel KDS order if it exists
                    receipt.ticketOrderId?.let { orderId ->
                        kitchenDisplayManager.cancelOrder(orderId)
                    }

                    ticketsAndTabsApi.deleteTicket(receipt.id)
                } catch (e: Exception) {
                    NABLog.e(e)
                    null
                }
            }

            // Only a non-null, empty result counts as success; null or any returned text shows the
            // delete error.
            if (deleteTable != null && deleteTable.isEmpty()) {
                showSnackBarById(R.string.deleted_successfully)
                ticketsAdapter?.updateAdapterAfterDelete(receipt)
                postDelete()
            } else {
                // delete error
                showSnackBarById(R.string.error_delte_ticket)
            }
            closeProgressDialog()
        }
    }

    override fun postDelete() {
        // Goes to the home screen with an emptied cart only when the cart still holds items and no
        // active ticket remains; otherwise nothing happens.
        if (CartApi.getTotalItemCount() > 0) {
            if (ticketsAndTabsApi.activeTickets.isEmpty()) {
                CartApi.clearCart()
                startHomeActivityClearTop()
            }
        }
    }

    /**
     * Dialogs are refused once the fragment is finished or finishing.
     */
    override fun isNotValidForDialog(): Boolean = finishedOrFinishing(this)

    override fun showProgress() {
        binding.overlayInclude.overlayLoading.apply {
            // The white background hides the list behind the loading overlay.
            setBackgroundColor(Color.WHITE)
            visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        binding.overlayInclude.overlayLoading.visibility = View.GONE
    }

    override fun showNoOpenTickets(noTicket: Boolean) {
        // Both label setters ignore calls made without a view, since binding needs one.
        if (view == null) {
            return
        }
        binding.noActiveTicketsTV.visibility = if (noTicket) View.VISIBLE else View.GONE
    }

    override fun showNoActiveTickets(noTicket: Boolean) {
        if (view == null) {
            return
        }
        binding.noOpenTicketsTV.visibility = if (noTicket) View.VISIBLE else View.GONE
    }

    override fun showSnackBar(message: String) {
        (activity as? BaseActivity)?.showSnackBarInCenter(message)
    }

    /**
     * Clears the cart before loading the receipt into it, then closes the active ticket.
     */
    override fun closeTicket(receipt: Receipt) {
        clearCart()
        setUpCartForActiveTicket(receipt)
        closeActiveTicket(receipt)
    }
}
