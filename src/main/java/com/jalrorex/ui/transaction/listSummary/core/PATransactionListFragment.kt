package com.jalrorex.ui.transaction.listSummary.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.paengine.databinding.FragmentTransactionListBinding
import com.jalrorex.paengine.interfaces.IListUI
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.transaction.EmptyEvent
import com.jalrorex.ui.terminal.sale.BaseSaleFragment
import kotlin.jvm.JvmField
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Super class for all fragments that show a list of PATransactions.
 */
abstract class PATransactionListFragment : BaseSaleFragment(), IListUI {

    @JvmField
    var isViewDestroyed = false

    protected var transactionsAdapter: PATransactionsListAdapter? = null

    private var layoutManager: LinearLayoutManager? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    val binding: FragmentTransactionListBinding by viewBinding(FragmentTransactionListBinding::bind)

    override fun onResume() {
        super.onResume()
        // A scroll listener is added on every resume while an adapter exists; the one added on the
        // previous resume is removed first, so only one is attached.
        transactionsAdapter?.apply {
            notifyDataSetChanged()
            scrollListener?.let { binding.transactionList.removeOnScrollListener(it) }
            scrollListener = ScrollListener(layoutManager).also { binding.transactionList.addOnScrollListener(it) }
        }
        // Registration failures, such as a second register of the same subscriber, are swallowed
        // so resume never fails.
        try {
            eventBusWrapper.register(this)
        } catch (t: Throwable) {
            // Nothing for now
        }
    }

    override fun onDestroyView() {
        // Set before the adapter is dropped so callbacks arriving after teardown can check it
        // instead of touching the binding.
        isViewDestroyed = true
        scrollListener = null
        layoutManager = null
        transactionsAdapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built from the activity; the list gets the same instance that is kept for the scroll
        // listener.
        val layoutMngr = LinearLayoutManager(activity)
        layoutMngr.orientation = LinearLayoutManager.VERTICAL
        this.layoutManager = layoutMngr
        binding.transactionList.layoutManager = layoutManager
    }

    override fun onItemSelected(view: View?, position: Int, selected: Boolean) {}

    override fun onItemClicked(view: View?, position: Int) {}

    override fun onListScrolled(view: RecyclerView?, layoutMngr: LinearLayoutManager?, isLast: Boolean) {}

    /**
     * Method to be called when transaction list is changed.
     *
     *
     * <br></br>If list empty shows show layout with "empty" label, if not list transaction.
     */
    open fun checkAndShowList() {
        when {
            // A null adapter falls into the list branch, so the empty state only appears once an
            // adapter reports zero items.
            transactionsAdapter != null && transactionsAdapter!!.itemCount == 0 -> {
                binding.transactionList.visibility = View.GONE
                showEmptyState()
            }
            else -> {
                binding.emptyContentLayout.visibility = View.GONE
                showTransactionList()
            }
        }
    }

    /**
     * Show empty state layout.
     */
    private fun showEmptyState() {
        binding.emptyContentLayout.visibility = View.VISIBLE
        binding.emptyContentImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.transactions_icon))
        binding.emptyContentImageView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.light_grey))
        binding.emptyContentTextShort.setText(R.string.no_transactions)
        binding.emptyContentTextLong.visibility = View.GONE
    }

    /**
     * Show list of transactions.
     */
    private fun showTransactionList() {
        binding.transactionList.visibility = View.VISIBLE
    }

    /**
     * Common onCreateView for all the subclasses.
     *
     * @param inflater
     * @param container
     *
     * @return a new view.
     */
    fun commonOnCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // This binding is only used to inflate the root; the binding property binds to that root
        // later, so views are reached through it.
        val listBinding = FragmentTransactionListBinding.inflate(inflater, container, false)
        // Reset here because a fragment instance can create a new view after an earlier one was
        // destroyed.
        isViewDestroyed = false
        return listBinding.root
    }

    fun setTransactionService(transactionService: ITransactionServiceCore) {
        mTransactionService = transactionService
    }

    /**
     * Delivered on the main thread because the handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: EmptyEvent?) {
        checkAndShowList()
    }

}
