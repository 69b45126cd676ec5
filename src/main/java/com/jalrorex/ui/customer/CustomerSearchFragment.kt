/*
 * Shows a searchable customer list, either in a full-screen layout or, on tablets when a customer
 * is to be posted back, in a dialog layout. newInstance packs boolean flags into the arguments,
 * and the fragment reads them lazily. Submitted queries go through a debouncer to
 * CustomerListViewModel. Its uiState flow is collected while the fragment is resumed and pushed
 * into CustomerListAdapter. The last query survives recreation through the saved-state bundle, and
 * an OK result from the customer details screen reruns it.
 */
package com.jalrorex.ui.customer

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCustomerSearchBinding
import ban.card.payanywhere.databinding.FragmentCustomerSearchDialogBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.model.Customer
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.events.ListRefreshEvent
import com.jalrorex.presentation.util.DebouncedCode
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.util.list.CustomerListAdapter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.getDefaultScope
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CustomerSearchFragment : BaseDialogFragment(), MenuProvider {

    private var recyclerView: RecyclerView? = null
    private var toolbar: MaterialToolbar? = null
    private var noInternetView: View? = null

    private var listAdapter: CustomerListAdapter? = null
    private val debouncer = DebouncedCode()

    /**
     * Each flag is read from the arguments on first use; missing arguments or a missing key yield
     * false, so a fragment built without newInstance acts with every flag off.
     */
    private val isSearchOnOpen by lazy { readFlagSearchOnOpen(this) }
    private val isPostPrimaryEmailAddress by lazy { readPostCustomerPrimaryEmailAddress(this) }
    private val isPostSelectedEvent by lazy { readPostCustomerSelectedEvent(this) }
    private val isFilterValidContactInfo by lazy { readFilterValidContactInfo(this) }
    private val isShowLoyaltyStatus by lazy { readShowCustomerLoyaltyStatus(this) }
    /**
     * Last submitted query, with empty meaning none; it is restored in onCreate, saved in
     * onSaveInstanceState, and reused when the details screen returns RESULT_OK.
     */
    private var searchQuery: String = ""

    private val dialogCreator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getDefaultScope().get<DialogCreator>() }

    private val viewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getViewModel<CustomerListViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before onCreateView, so setUpViews and onCreateMenu already see the previous
        // query.
        savedInstanceState?.let {
            searchQuery = it.getString(KEY_SEARCH_QUERY, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The dialog layout is used only when the device is a tablet and at least one posting flag
        // is set; the back-navigation handler tests the same condition to choose dismiss() over
        // finishing the activity, so the two checks must stay alike.
        val binding = if (deviceUtil.isTablet() && (isPostPrimaryEmailAddress || isPostSelectedEvent)) {
            FragmentCustomerSearchDialogBinding.inflate(inflater, container, false).also {
                toolbar = it.toolbar
                recyclerView = it.customerSearchList
                noInternetView = it.noInternetLabel

                // dialog is null when the fragment is not shown as a dialog, so this block is then
                // skipped; requestFeature has to run before the window content is set, which is
                // why it sits in onCreateView.
                dialog?.apply {
                    window?.apply {
                        requestFeature(Window.FEATURE_NO_TITLE)
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    }
                }
            }
        } else {
            FragmentCustomerSearchBinding.inflate(inflater, container, false).also {
                toolbar = it.toolbar
                recyclerView = it.customerSearchList
                noInternetView = it.noInternetLabel
            }
        }

        toolbar?.title = ""
        // Tied to the view lifecycle, so the menu is added only while the view is RESUMED and
        // removed with the view.
        toolbar?.addMenuProvider(this@CustomerSearchFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)

        setUpViews()

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        toolbar?.apply {
            this.menu?.clear()
            menuInflater.inflate(R.menu.actionbar_search, menu)

            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener {
                hideSoftKeyboard(it)
                if (deviceUtil.isTablet() && (isPostPrimaryEmailAddress || isPostSelectedEvent)) {
                    dismiss()
                } else {
                    requireActivity().finish()
                }
            }

            // The SearchView is looked up on the toolbar's own menu; if the item or its action
            // view is missing, the rest of the setup is skipped.
            val searchItem = this.menu?.findItem(R.id.actionSearch)
            val searchView = searchItem?.actionView as SearchView? ?: return@apply

            searchView.apply {
                // Keeps the search field expanded instead of collapsed behind an icon.
                setIconifiedByDefault(false)
                queryHint = this@CustomerSearchFragment.resources.getString(R.string.search)
                // Focus is requested only for a fresh screen; with a restored query the field is
                // left unfocused.
                if (searchQuery.isEmpty()) {
                    requestFocus()
                }

                val outerView = searchView

                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        // Submissions pass through the debouncer; an empty query is sent to the
                        // view model as null, so the search runs without a filter.
                        debouncer.execute {
                            outerView.clearFocus()
                            searchQuery = query
                            viewModel.searchCustomers(if (query.isEmpty()) null else query)
                        }

                        return true
                    }

                    // Returning false leaves typing to the default handling, so a search starts
                    // only on submit.
                    override fun onQueryTextChange(newText: String): Boolean {
                        return false
                    }
                })

                // Puts the restored text back and asks for a submit; a non-empty query is thus
                // sent through the listener again, on top of the direct search in setUpViews.
                setQuery(searchQuery, true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // Repeats on the fragment's own lifecycle, launched within the view's scope
            this@CustomerSearchFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(stateCollector)
            }
        }
    }

    private fun setUpViews() {
        // Adapter callbacks route through the companion helpers, so selection and paging reach
        // this fragment's view model and launcher.
        val adapter = CustomerListAdapter(isPostPrimaryEmailAddress, isPostSelectedEvent).apply {
            showCustomerLoyaltyStatus = isShowLoyaltyStatus
            onCustomerSelected = { selected -> CustomerSearchFragment.onCustomerSelected(this@CustomerSearchFragment, selected) }

            // Set on the view model before any search below, so the first results already use this
            // filter setting.
            viewModel.filterValidContactInfo = isFilterValidContactInfo

            addMoreCustomersOnScroll = {
                onLoadMore(this@CustomerSearchFragment)
            }
        }
        listAdapter = adapter

        // A restored query is searched at once, without waiting for the SearchView to submit it.
        if (searchQuery.isNotEmpty()) {
            viewModel.searchCustomers(searchQuery)
        }

        recyclerView?.adapter = adapter

        if (isSearchOnOpen) {
            viewModel.refresh()
        }

        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.layoutManager = layoutManager
        recyclerView?.setHasFixedSize(true)
        // The adapter's scroll listener needs the same layout manager set just above to track
        // position; it also gets mGeneralApi.
        recyclerView?.addOnScrollListener(adapter.ScrollListener(layoutManager, mGeneralApi))
    }

    /**
     * Called for each state from uiState. Any processingContent is shown through dialogCreator.
     * With no internet the list is swapped for the offline label. Otherwise the list data is
     * replaced only when isListUpdated is true, and the flag is then cleared so the same state
     * seen again leaves the adapter unchanged.
     */
    private val stateCollector = object : FlowCollector<CustomerListState> {
        override suspend fun emit(value: CustomerListState) {
            value.processingContent?.display(requireContext(), dialogCreator)

            if (!value.isInternetAvailable) {
                noInternetView?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            } else {
                noInternetView?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE

                if (value.isListUpdated) {
                    listAdapter?.handleData(value.matchingCustomerList)
                    viewModel.setListUpdated(false)
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created,
     * as registerForActivityResult needs. Unlike the submit path, an empty query is passed here as
     * "" rather than null.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.searchCustomers(searchQuery)
        }
    }

    /**
     * Runs on the main thread and asks the view model to refresh only when the event's refresh
     * flag is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(listRefreshEvent: ListRefreshEvent) {
        if (listRefreshEvent.refresh) {
            viewModel.refresh(true)
        }
    }

    /**
     * Returns false, so no menu item is consumed here; searching is handled by the SearchView
     * listener.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SEARCH_QUERY, searchQuery)
    }

    companion object {
        private const val KEY_SEARCH_QUERY = "searchQuery"
        /**
         * Public so callers can use the same key as readFlagSearchOnOpen.
         */
        const val FLAG_SEARCH_ON_OPEN = "flagSearchOnOpen"

        fun newInstance(
            postCustomerPrimaryEmailAddress: Boolean,
            postCustomerSelectedEvent: Boolean,
            filterValidContactInfo: Boolean,
            flagSearchOnOpen: Boolean,
            showCustomerLoyaltyStatus: Boolean
        ): CustomerSearchFragment {
            return CustomerSearchFragment().apply {
                // The keys written here must match the ones the read* helpers below look up; a
                // mismatch silently turns that flag off.
                this.arguments = Bundle().apply {
                    putBoolean("postCustomerPrimaryEmailAddress", postCustomerPrimaryEmailAddress)
                    putBoolean("postCustomerSelectedEvent", postCustomerSelectedEvent)
                    putBoolean("filterValidContactInfo", filterValidContactInfo)
                    putBoolean("showCustomerLoyaltyStatus", showCustomerLoyaltyStatus)
                    putBoolean(FLAG_SEARCH_ON_OPEN, flagSearchOnOpen)
                }
            }
        }

        private fun readFlagSearchOnOpen(fragment: CustomerSearchFragment): Boolean {
            return fragment.arguments?.getBoolean(FLAG_SEARCH_ON_OPEN) ?: false
        }

        private fun readPostCustomerPrimaryEmailAddress(fragment: CustomerSearchFragment): Boolean {
            return fragment.arguments?.getBoolean("postCustomerPrimaryEmailAddress") ?: false
        }

        private fun readPostCustomerSelectedEvent(fragment: CustomerSearchFragment): Boolean {
            return fragment.arguments?.getBoolean("postCustomerSelectedEvent") ?: false
        }

        private fun readFilterValidContactInfo(fragment: CustomerSearchFragment): Boolean {
            return fragment.arguments?.getBoolean("filterValidContactInfo") ?: false
        }

        private fun readShowCustomerLoyaltyStatus(fragment: CustomerSearchFragment): Boolean {
            return fragment.arguments?.getBoolean("showCustomerLoyaltyStatus", false) ?: false
        }

        private fun onCustomerSelected(fragment: CustomerSearchFragment, customer: Customer) {
            // The action id is stored on mGeneralApi before the details screen opens, and the
            // launcher is passed along so its result reaches resultLauncher.
            fragment.mGeneralApi.mappedUserActions = UserActions.ACTION_SELECT_CUSTOMER.actionIdentifier
            CustomerDetailsActivity.showCustomerDetails(customer, fragment.requireActivity(), fragment.resultLauncher)
        }

        private fun onLoadMore(fragment: CustomerSearchFragment) {
            // isListAppend is set before refresh() is called so that this refresh sees append
            // mode.
            fragment.viewModel.isListAppend = true
            fragment.viewModel.refresh()
        }
    }

}
