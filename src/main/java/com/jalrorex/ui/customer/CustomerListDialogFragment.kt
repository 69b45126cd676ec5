/*
 * Shows a scrollable list of customers, full-screen or as a dialog, and routes selection,
 * creation, search and paging to other screens and to CustomerListViewModel. onCreateView turns
 * the fragment arguments into flags or a preset customer list and picks the layout from them.
 * onViewCreated then wires the views, adapter and listeners, asks the view model for the first
 * page and collects its uiState while resumed. Each emitted state toggles the no-internet label,
 * the list and the empty layout, and hands matching customers to CustomerListAdapter. When a
 * customer-facing display is used, a phone number typed there becomes a search, and searchPending
 * ties that search to the next list update.
 */
package com.jalrorex.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCustomerListBinding
import ban.card.payanywhere.databinding.FragmentCustomerListDialogBinding

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalrorex.api.model.Customer
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.events.ListRefreshEvent
import com.jalrorex.presentation.dialog.overlay.OverlayDialogActionListener
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.interfaces.SecondScreenCallbacks
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.domain.device.ResponseCode
import android.graphics.Bitmap
import java.math.BigDecimal
import java.util.Hashtable
import com.jalrorex.reader.interfaces.getPhoneNumberTextAsync
import com.jalrorex.util.list.CustomerListAdapter

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as its own MenuProvider, so the toolbar's search menu is inflated and handled here, tied to
 * the view lifecycle.
 */
class CustomerListDialogFragment : BaseDialogFragment(), MenuProvider {

    private var toolbar: MaterialToolbar? = null
    private var customerList: RecyclerView? = null
    /**
     * Only the full-screen layout sets this; in the dialog layout it stays null, so setUpListeners
     * attaches nothing.
     */
    private var addButton: FloatingActionButton? = null
    private var noInternetLabel: View? = null
    private var emptyContentLayout: LinearLayout? = null
    private var space: View? = null
    private var testDriveBanner: View? = null
    /**
     * Holds whichever of the two generated bindings was inflated; inflateCustomerListView returns
     * its root.
     */
    private var binding: ViewBinding? = null

    private var adapter: CustomerListAdapter? = null
    private val viewModel: CustomerListViewModel by viewModel()

    /**
     * True when a preset customer list was passed in or the argument of the same name is set;
     * together with postSelectedEvent it selects the dialog layout and the tablet-only paths.
     */
    private var postPrimaryEmailAddress = false
    private var postSelectedEvent = false
    /**
     * These defaults remain whenever the arguments lack a key or carry a preset list, because
     * onCreateView then skips reading the flags.
     */
    private var showTransactionCount = true
    private var showLoyaltyStatus = false
    private var useCustomerFacingDisplay = false
    private var filterValidContactInfo = false
    /**
     * Set when a phone number from the customer-facing display starts a search; the next list
     * update or refresh event consumes it and clears it.
     */
    private var searchPending = false

    /**
     * Filled only from a preset list in the arguments; it drives the title, the close button and
     * customerListSize, while the adapter's rows come from the view model.
     */
    private val customers: MutableList<Customer> = mutableListOf()
    private val secondScreenService: ISecondScreenService by inject()
    private val dialogCreator: DialogCreator by inject()

    /**
     * Registered in a property initializer so that registration happens while the fragment is
     * constructed, before CREATED, as the Activity Result API requires.
     */
    private val createCustomerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            onCreateCustomerResult(result)
        }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.actionbar_customer_search_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Without arguments every flag keeps its default and the full-screen layout is used.
        arguments?.apply {
            val customerParcelables = BundleCompat.getParcelableArrayList(
                this,
                CUSTOMER_LIST_KEY,
                Customer::class.java
            )
            // A preset list takes precedence: the flag keys are then not read, and
            // postPrimaryEmailAddress is forced true.
            if (customerParcelables != null) {
                customers.addAll(customerParcelables)
                postPrimaryEmailAddress = true
            } else {
                // Each read falls back to the field's current value when the key is absent.
                postPrimaryEmailAddress =
                    getBoolean("postCustomerPrimaryEmailAddress", postPrimaryEmailAddress)
                postSelectedEvent = getBoolean("postCustomerSelectedEvent", postSelectedEvent)
                showTransactionCount = getBoolean("showTransactionCount", showTransactionCount)
                showLoyaltyStatus = getBoolean("showCustomerLoyaltyStatus", showLoyaltyStatus)
                useCustomerFacingDisplay = getBoolean("useCustomerFacingDisplay", useCustomerFacingDisplay)
                filterValidContactInfo = getBoolean("filterValidContactInfo", filterValidContactInfo)
            }
        }
        // Example: the list-based newInstance always yields true here, so it always gets the
        // dialog layout.
        val showTabletLayout = postPrimaryEmailAddress || postSelectedEvent
        return inflateCustomerListView(showTabletLayout, container)
    }

    /**
     * Overwrites every view field from the chosen binding and returns that binding's root.
     */
    @VisibleForTesting
    fun inflateCustomerListView(showTabletLayout: Boolean, container: ViewGroup?): View? {
        if (showTabletLayout) {
            val listBinding = FragmentCustomerListDialogBinding.inflate(layoutInflater, container, false)
            customerList = listBinding.customerList
            space = listBinding.space
            emptyContentLayout = listBinding.emptyContentLayout
            noInternetLabel = listBinding.noInternetLabel
            testDriveBanner = listBinding.testDriveBanner.root
            toolbar = listBinding.toolbar
            binding = listBinding

            // Window sizing is applied only to the dialog layout.
            setTabletWindowSpecs()
        } else {
            val listBinding = FragmentCustomerListBinding.inflate(layoutInflater, container, false)
            addButton = listBinding.addButton
            customerList = listBinding.customerList
            space = listBinding.space
            noInternetLabel = listBinding.noInternetLabel
            emptyContentLayout = listBinding.emptyContentLayout
            testDriveBanner = listBinding.testDriveBanner.root
            toolbar = listBinding.toolbar
            binding = listBinding
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
        // repeatOnLifecycle cancels collection when the view drops below RESUMED and restarts it
        // on every resume, so stateCollector only runs while the views exist.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(stateCollector)
            }
        }
    }

    private fun setUpListeners() {
        addButton?.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_SELECT_ADD_CUSTOMER)
            // Phones start CreateCustomerActivity and get the outcome through
            // createCustomerLauncher; tablets show CreateCustomerDialogFragment and listen for its
            // result.
            if (!deviceUtil.isTablet()) {
                val createCustomer = Intent(activity, CreateCustomerActivity::class.java)
                createCustomerLauncher.launch(createCustomer)
            } else {
                val fm = requireActivity().supportFragmentManager
                // Registered on the activity's fragment manager under requestCreateCustomer on
                // each click, before the dialog is shown; a later registration with the same key
                // replaces the earlier one.
                fm.setFragmentResultListener("requestCreateCustomer", this) { _, bundle ->
                    handleCreateResult(bundle)
                }
                CreateCustomerDialogFragment.newInstance().show(fm, CreateCustomerDialogFragment::class.java.name)
            }
        }
    }

    private fun setUpViews() {

        testDriveBanner?.visibility = if (mGeneralApi.isTestDrive) View.VISIBLE else View.GONE

        toolbar?.apply {
            // With viewLifecycleOwner and RESUMED, the search menu is added when the view resumes
            // and removed when it falls below that state.
            addMenuProvider(this@CustomerListDialogFragment, viewLifecycleOwner, Lifecycle.State.RESUMED)
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener {
                // With a preset customer list, report that none was chosen; otherwise close this screen
                if (customers.isNotEmpty()) {
                    EventBus.getDefault().post(CustomerSelectedEvent(null))
                } else {
                    // Otherwise a tablet with either post flag (the dialog layout) dismisses the
                    // dialog, and inside CustomerListActivity a back press is dispatched; both can
                    // run for the same click.
                    if (deviceUtil.isTablet() && (postPrimaryEmailAddress || postSelectedEvent)) {
                        this@CustomerListDialogFragment.dismiss()
                    }
                    if (activity is CustomerListActivity) {
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }

            // A preset list means the screen is used to pick one customer, hence the different
            // title.
            if (customers.isEmpty()) {
                setTitle(R.string.customers)
            } else {
                setTitle(R.string.select_customer)
            }
        }

        // Only in this case is a phone-number prompt started on the customer-facing display and
        // mirrored by a waiting overlay here.
        if (isSecondScreenAvailable && useCustomerFacingDisplay) {
            val callback = object : ISecondScreenCallback {
                override fun onInputComplete(data: String) {
                    // Empty input starts no search and leaves searchPending false; either way the
                    // overlay closes and the callback is detached, so later input is not routed
                    // here.
                    if (data.length > 0) {
                        searchPending = true
                        viewModel.searchCustomers(data)
                    }
                    overlayDialogManager.dismissOverlayDialog()
                    secondScreenService.secondScreenCallback = null
                }

                // The remaining callbacks are handed to the shared SecondScreenCallbacks helpers
                // together with this callback.
                override fun onButtonClicked(buttonId: Int) = SecondScreenCallbacks.notifyButtonClicked(this, buttonId)
                override fun onBarCodeScanned(barCode: String?) = SecondScreenCallbacks.notifyBarCodeScanned(this, barCode)
                override fun onRadioSelected(selectedIndex: Int) = SecondScreenCallbacks.notifyRadioSelected(this, selectedIndex)
                override fun onCheckboxSelected(selectedCheckboxes: BooleanArray?) = SecondScreenCallbacks.notifyCheckboxSelected(this, selectedCheckboxes)
                override fun onTipSelected(selectedIndex: Int, tipAmountCents: BigDecimal?) = SecondScreenCallbacks.notifyTipSelected(this, selectedIndex, tipAmountCents)
                override fun onSignatureComplete(signature: Bitmap?) = SecondScreenCallbacks.notifySignatureComplete(this, signature)
                override fun onReceiptTypeSelected(sendATReceipt: Boolean, noPrintReceiptSelected: Boolean, noReceiptSelected: Boolean) =
                    SecondScreenCallbacks.notifyReceiptTypeSelected(this, sendATReceipt, noPrintReceiptSelected, noReceiptSelected)
                override fun onPinEntered(map: Hashtable<String, String>?) = SecondScreenCallbacks.notifyPinEntered(this, map)
                override fun onComplete(task: SecondScreenTask, code: ResponseCode, msg: String?) = SecondScreenCallbacks.notifyComplete(this, task, code, msg)
                override fun onImageSet() = SecondScreenCallbacks.notifyImageSet(this)
            }

            // The callback is set before the phone-number request starts, so the reply has a
            // receiver.
            secondScreenService.secondScreenCallback = callback
            // Launched in ApplicationScope rather than the fragment's lifecycle scope.
            secondScreenService.getPhoneNumberTextAsync(ApplicationScope)

            val config = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_PHONE).build(resources)
            val listener = object : OverlayDialogActionListener {
                // Cancel on the overlay stops the second-screen request and undoes the setup
                // above: the overlay closes and the callback is cleared.
                override fun onAction1Clicked() {
                    secondScreenService.cancel()
                    overlayDialogManager.dismissOverlayDialog()
                    secondScreenService.secondScreenCallback = null
                }

                // The second overlay action has no behaviour.
                override fun onAction2Clicked() {
                }

            }
            overlayDialogManager.showOverlayDialog(config, listener)
        }

        // The adapter takes both post flags at construction; the display options are set right
        // after.
        adapter = CustomerListAdapter(postPrimaryEmailAddress, postSelectedEvent).apply {
            showCustomerLoyaltyStatus = showLoyaltyStatus
        }
        adapter?.showCustomerTransactionCount = showTransactionCount
        // Tapping a row records the action and opens customer details; a RESULT_OK from that
        // screen triggers refresh(true) in onDetailsResult.
        adapter?.onCustomerSelected = { customer ->
            mGeneralApi.mappedUserActions = UserActions.ACTION_SELECT_CUSTOMER.actionIdentifier
            CustomerDetailsActivity.showCustomerDetails(customer, requireActivity(), customerDetailsLauncher)
        }
        // Scrolling sets isListAppend before calling refresh(), so that request is flagged as an
        // append.
        adapter?.addMoreCustomersOnScroll = {
            viewModel.isListAppend = true
            viewModel.refresh()
        }

        // Set before the first refresh below, so even the first page request carries the filter
        // setting.
        viewModel.filterValidContactInfo = filterValidContactInfo

        customerList?.adapter = adapter
        if (deviceUtil.isPaxESeriesTerminal) {
            // Disable item animations on PAX E-series terminals.
            customerList?.itemAnimator = null
        }
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        customerList?.layoutManager = layoutManager
        // ScrollListener is built inside the adapter's apply block with the same layout manager
        // the list uses.
        adapter?.apply {
            customerList?.addOnScrollListener(ScrollListener(layoutManager, mGeneralApi))
        }

        // Add the first page of customers retrieved
        viewModel.refresh()
    }

    /**
     * Held as a property so the same collector instance is reused each time repeatOnLifecycle
     * restarts collection.
     */
    private val stateCollector = object : FlowCollector<CustomerListState> {
        override suspend fun emit(value: CustomerListState) {
            val loadingResState = value.processingContent
            // Any dialog content in the state is shown through dialogCreator before the list is
            // examined.
            loadingResState?.display(requireContext(), dialogCreator)

            // With no connection only the label stays visible, whatever list data the state holds.
            if (!value.isInternetAvailable) {
                noInternetLabel?.visibility = View.VISIBLE
                customerList?.visibility = View.GONE
                space?.visibility = View.GONE
                emptyContentLayout?.visibility = View.GONE
            } else if (value.isListUpdated) {
                noInternetLabel?.visibility = View.GONE
                customerList?.visibility = View.VISIBLE
                space?.visibility = View.VISIBLE
                adapter?.handleData(value.matchingCustomerList)

                // On devices supporting a second screen, a pending search that found nobody resets
                // the customer-facing display; the flag is cleared either way.
                if (searchPending) {
                    if (deviceUtil.isSecondScreenSupportedDevice) {
                        if (adapter?.customers?.isEmpty() == true) {
                            secondScreenService.resetAndCancel()
                        }
                    }
                    searchPending = false
                }

                // The empty state shows only when the adapter has no rows and no progress dialog
                // is active, compared by simple class name. Example: no rows with
                // ProgressDialogContent gives false; no rows with null content gives true, since
                // null differs from the name.
                val listIsEmpty = ((adapter?.customers?.isEmpty() == true) &&
                        (value.processingContent?.javaClass?.simpleName != DialogContent.ProgressDialogContent::class.java.simpleName))

                updateEmptyState(listIsEmpty)

                // Marks this update as handled in the view model.
                viewModel.setListUpdated(false)
            }
        }
    }

    /**
     * Reads the success flag from the create activity's extras or from the tablet dialog's
     * fragment result; a missing key counts as false.
     */
    private fun handleCreateResult(bundle: Bundle) {
        if (bundle.getBoolean("success")) {
            // Add the first page of customers retrieved
            viewModel.refresh(true)
        }
    }

    /**
     * Also registered at construction, before CREATED, as the Activity Result API requires.
     */
    private val customerDetailsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onDetailsResult(result)
    }

    /**
     * Shows either the list or the empty layout, never both; space and the no-internet label are
     * left unchanged.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        customerList?.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        emptyContentLayout?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    private fun onCreateCustomerResult(result: ActivityResult) {
        // A cancelled result, or one without extras, is ignored.
        if (result.resultCode == Activity.RESULT_OK)
            result.data?.extras?.let { handleCreateResult(it) }
    }

    private fun onDetailsResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Add the first page of customers retrieved
            viewModel.refresh(true)
        }
    }

    /**
     * EventBus delivers this on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(listRefreshEvent: ListRefreshEvent) {
        // The empty check below uses the adapter's current rows; stateCollector updates the empty
        // state again when the requested data arrives.
        if (listRefreshEvent.refresh) {
            viewModel.refresh(true)
        }
        if (searchPending) {
            // Here the reset depends only on an empty adapter, with no device check.
            if (adapter?.customers?.isEmpty() == true) {
                secondScreenService.resetAndCancel()
            }
            searchPending = false
        }
        val listIsEmpty = adapter?.customers?.isEmpty() == true
        updateEmptyState(listIsEmpty)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.action_customer_search) {
            appendMappedUserAction(UserActions.ACTION_SELECT_CUSTOMER_SEARCH)
            // The same tablet-and-flag condition that chose the dialog layout opens search as a
            // dialog; otherwise CustomerSearchActivity is started.
            if (deviceUtil.isTablet() && (postPrimaryEmailAddress || postSelectedEvent)) {
                CustomerSearchFragment.newInstance(
                    postPrimaryEmailAddress,
                    postSelectedEvent,
                    filterValidContactInfo,
                    false,
                    showLoyaltyStatus
                )
                    .show(requireActivity().supportFragmentManager, CustomerSearchFragment::class.java.name)
            } else {
                val intent = Intent(activity, CustomerSearchActivity::class.java)
                // Only one post flag goes to the activity: primary-email mode wins, else the
                // selected-event flag is forwarded as is.
                if (postPrimaryEmailAddress) {
                    intent.putExtra("postCustomerPrimaryEmailAddress", true)
                } else {
                    intent.putExtra("postCustomerSelectedEvent", postSelectedEvent)
                }
                startActivity(intent)
            }
            // True marks the search item as handled; any other item returns false so other
            // providers can take it.
            true
        } else false
    }

    /**
     * Size of the preset list from the arguments; 0 for an instance built from flags.
     */
    fun customerListSize(): Int = customers.size

    companion object {

        /**
         * Bundle key shared by the list-based newInstance and onCreateView.
         */
        private const val CUSTOMER_LIST_KEY = "customerList"

        /**
         * Stores each flag under the key onCreateView reads, giving an instance with the full flag
         * set and no preset list.
         */
        @JvmStatic
        fun newInstance(
            postCustomerPrimaryEmailAddress: Boolean,
            postCustomerSelectedEvent: Boolean,
            showCustomerLoyaltyStatus: Boolean,
            showTransactionCount: Boolean,
            useCustomerFacingDisplay: Boolean,
            filterValidContactInfo: Boolean
        ): CustomerListDialogFragment =
            CustomerListDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("postCustomerPrimaryEmailAddress", postCustomerPrimaryEmailAddress)
                    putBoolean("postCustomerSelectedEvent", postCustomerSelectedEvent)
                    putBoolean("showCustomerLoyaltyStatus", showCustomerLoyaltyStatus)
                    putBoolean("showTransactionCount", showTransactionCount)
                    putBoolean("useCustomerFacingDisplay", useCustomerFacingDisplay)
                    putBoolean("filterValidContactInfo", filterValidContactInfo)
                }
            }

        /**
         * The list is copied into an ArrayList for the bundle; onCreateView then picks the dialog
         * layout and the select-customer title, leaving the other flags at their defaults.
         */
        @JvmStatic
        fun newInstance(matchingCustomerList: List<Customer>): CustomerListDialogFragment =
            CustomerListDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(CUSTOMER_LIST_KEY, ArrayList(matchingCustomerList))
                    // onCreateView sets postPrimaryEmailAddress itself whenever the list is
                    // present, so this entry is not read there.
                    putBoolean("postCustomerPrimaryEmailAddress", true)
                }
            }
    }

}
