/*
 * Searches transactions from a toolbar field and lists the results. onCreateActions sets up the
 * toolbar, the list and its paging scroll listener, and hides the empty and loading views at
 * first. onCreateMenu opens the search field already expanded and focused. Only a submitted query
 * starts a search, trimmed of surrounding spaces; typing alone does nothing. The adapter then
 * switches the views through the three show methods.
 */
package com.jalrorex.ui.transaction.listSummary

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTransactionSearchBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.util.list.TransactionsListAdapter

/**
 * Searches the merchant's transactions from the transaction list's search action: the query typed
 * in the toolbar goes to [TransactionsListAdapter.searchTransactions], which calls back
 * [showLoadingTransactions], [showTransactions] or [showNoTransactions].
 */
class TransactionSearchActivity : BaseTransactionsActivity(), MenuProvider {

    private val binding by viewBinding { ActivityTransactionSearchBinding.inflate(layoutInflater) }

    /**
     * Created in onCreateActions, and it must exist before any query is submitted from the menu.
     */
    private lateinit var adapter: TransactionsListAdapter

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        binding.toolbar.apply {
            title = ""
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener { finish() }
        }
        // Registered with this activity as lifecycle owner, so the provider is removed when the
        // activity is destroyed.
        addMenuProvider(this, this)

        adapter = TransactionsListAdapter(this)
        with(binding.transactionSearchLayoutContainer) {
            testDriveBanner.root.isVisible = generalApi.isTestDrive
            val layoutManager = LinearLayoutManager(this@TransactionSearchActivity, RecyclerView.VERTICAL, false)
            transactionSearchRecyclerView.layoutManager = layoutManager
            transactionSearchRecyclerView.adapter = adapter
            // Further pages of the same query load as the list is scrolled.
            transactionSearchRecyclerView.addOnScrollListener(adapter.ScrollListener(layoutManager))
            noSearchResults.isVisible = false
            loadingTransactionsOverlay.root.isVisible = false
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.actionbar_search, menu)
        // The barcode action in the shared search menu is hidden on this screen.
        menu.findItem(R.id.action_search_barcode)?.isVisible = false
        val searchItem = menu.findItem(R.id.actionSearch) ?: return
        // Expanding the item at once shows a ready search field instead of a search icon.
        searchItem.expandActionView()
        (searchItem.actionView as? SearchView)?.apply {
            setIconifiedByDefault(false)
            queryHint = getString(R.string.search)
            requestFocus()
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    clearFocus()
                    hideSoftKeyboard(this@apply)
                    // Surrounding spaces are trimmed, so "  1234 " searches for "1234".
                    adapter.searchTransactions(query.trim())
                    return true
                }

                // Returning false leaves text changes to the default handling, so no search starts
                // before submit.
                override fun onQueryTextChange(newText: String): Boolean = false
            })
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    /** Shown while a search page is being fetched. */
    fun showLoadingTransactions() = with(binding.transactionSearchLayoutContainer) {
        // The list keeps its current visibility under the loading overlay.
        noSearchResults.visibility = View.GONE
        loadingTransactionsOverlay.root.visibility = View.VISIBLE
    }

    /** The search returned rows. */
    fun showTransactions() = with(binding.transactionSearchLayoutContainer) {
        loadingTransactionsOverlay.root.visibility = View.GONE
        noSearchResults.visibility = View.GONE
        transactionSearchRecyclerView.visibility = View.VISIBLE
    }

    /** The search returned nothing. */
    fun showNoTransactions() = with(binding.transactionSearchLayoutContainer) {
        loadingTransactionsOverlay.root.visibility = View.GONE
        transactionSearchRecyclerView.visibility = View.GONE
        noSearchResults.visibility = View.VISIBLE
    }
}
