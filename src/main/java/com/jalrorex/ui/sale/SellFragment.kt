/*
 * Shows inventory items in a RecyclerView fed by SellViewModel's state, with each row carrying the
 * quantity already in the cart, taken from CartApi. onViewCreated first sets up views according to
 * deviceUtil.isTablet(). It then starts the view model's loads and collects three flows while the
 * view is started. Cart changes come through a listener registered only between onResume and
 * onPause, and each one refreshes the cart figures and the list. Host screens call the public
 * methods to change display mode, list contents, category, title and cash drawer; these may arrive
 * with no view, so the view parts are guarded.
 */
package com.jalrorex.ui.sale

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentSellBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.CartApi
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.ItemDisplayMode
import com.jalrorex.enums.SellListContentType
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.navigation.HomeActivity
import com.jalrorex.ui.sale.cart.CartActivity
import com.jalrorex.ui.sale.discount.DiscountListActivity
import com.jalrorex.ui.sale.tickets.CreateTicketActivity
import com.jalrorex.ui.sale.tickets.TicketsListActivity
import com.jalrorex.util.CartUtil
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.SpinnerDialogManager
import com.jalrorex.util.list.InventoryItemWithQuantity
import com.jalrorex.util.list.ItemListAdapter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The item library of the home screen: the inventory as a list or a grid, filtered by the category
 * drawer, with (on phones) the toolbar, the header buttons (tickets, express sale, express
 * discount) and the cart summary with its charge button. On tablets it sits inside the item library
 * tab and the cart is a separate pane, so only the list is shown.
 */
class SellFragment : BaseFragment(), OnCartChangedListener, MenuProvider {

    /**
     * Readable only while the view exists.
     */
    val binding: FragmentSellBinding by viewBinding(SellBindingFactory)

    /**
     * Each view model is created on first use by its provider.
     */
    val viewModel: SellViewModel by lazy(SellViewModelProvider(this, null, null))
    val inventoryCategoriesViewModel by lazy(InventoryCategoriesViewModelProvider(this, null, null))
    val soldByViewModel: SoldByViewModel by lazy(SoldByViewModelProvider(this, null, null))

    val deviceUtil: DeviceUtil by inject()
    private val cartUtil: CartUtil by inject()
    private val dispatchers: CoroutineDispatchers by inject()

    /**
     * Null outside the view's lifetime; submitItems and the display mode calls skip when it is
     * null.
     */
    private var itemAdapter: ItemListAdapter? = null
    /**
     * Kept so that a menu built later uses the latest value.
     */
    private var cashDrawerActive = false

    /** Applies every state of [viewModel] to the views. */
    val stateCollector = FlowCollector<SellViewModel.SellState> { state -> render(state) }

    /** The phone's toolbar; null before the view exists and on tablets, which show their own. */
    val toolbar: MaterialToolbar?
        get() = if (view != null && !deviceUtil.isTablet()) binding.toolbar else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentSellBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tablet = deviceUtil.isTablet()
        setUpToolbar(tablet)
        setUpList()
        setUpButtons(tablet)

        // Falls back to SALE when the activity is not a BaseReaderActivity or has no mode.
        viewModel.initViewModel(transactionMode = (activity as? BaseReaderActivity)?.mTransactionMode ?: TransactionMode.SALE)
        viewModel.loadItemsList()
        soldByViewModel.getSoldByList()

        viewLifecycleOwner.lifecycleScope.launch {
            // The three collectors run only while the view is at least STARTED; they are cancelled
            // on stop and relaunched on start, and never outlive the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectUiState() }
                launch { collectCategoryState() }
                launch { collectSoldByState() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed; the immediate updateCart picks up cart changes made while
        // this screen was paused, such as in CartActivity.
        CartApi.addOnCartChangedListener(this)
        updateCart()
    }

    override fun onPause() {
        // Unregistered before super so no cart callback arrives while paused.
        CartApi.removeOnCartChangedListener(this)
        super.onPause()
    }

    override fun onDestroyView() {
        // Releases the adapter together with the views it fed.
        itemAdapter = null
        super.onDestroyView()
    }

    private fun setUpToolbar(tablet: Boolean) {
        val toolbar = binding.toolbar
        // On tablets the toolbar is hidden and no menu provider is added, so this fragment
        // contributes no menu items there.
        if (tablet) {
            toolbar.visibility = View.GONE
            return
        }
        toolbar.visibility = View.VISIBLE
        toolbar.title = getString(R.string.all_items_cap)
        // Items appear once the view is resumed and are removed when it drops below that state.
        toolbar.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        (activity as? HomeActivity)?.setupDrawerLayout(toolbar)
    }

    private fun setUpList() {
        // Starts from the current state's mode so that the adapter and the layout manager agree
        // from the first frame.
        val mode = viewModel.uiState.value.itemDisplayMode
        val adapter = ItemListAdapter(
            requireActivity(),
            cartUtil,
            mInventoryApi,
            dispatchers,
            !deviceUtil.isTablet(),
            mode
        )
        itemAdapter = adapter
        binding.itemRecyclerList.adapter = adapter
        applyLayoutManager(mode)
    }

    private fun applyLayoutManager(mode: ItemDisplayMode) {
        val list = binding.itemRecyclerList
        // LIST gives a single column; any other mode gives a grid of 4 columns on tablets and 3 on
        // phones.
        list.layoutManager = if (mode == ItemDisplayMode.LIST) {
            LinearLayoutManager(requireContext())
        } else {
            GridLayoutManager(requireContext(), if (deviceUtil.isTablet()) GRID_COLUMNS_TABLET else GRID_COLUMNS_PHONE)
        }
    }

    private fun setUpButtons(tablet: Boolean) = with(binding) {
        // Header, cart and charge controls show only on phones; on tablets the cart is in the
        // other pane.
        val phoneOnly = if (tablet) View.GONE else View.VISIBLE
        saleHeader.visibility = phoneOnly
        headerButtonsLL.visibility = phoneOnly
        cartButton.visibility = phoneOnly
        cartQuantity.visibility = phoneOnly
        cartTotalTextView.visibility = phoneOnly
        chargeButtonText.visibility = phoneOnly
        borderLine.visibility = phoneOnly
        // The reader instruction and active ticket views are always hidden here, and the order
        // type selector shows only on phones with qsrMode on.
        readerInstructionView.root.visibility = View.GONE
        readerInstructionViewContainer.visibility = View.GONE
        orderTypeSelector.visibility = if (!tablet && mSettingsApi.qsrMode) View.VISIBLE else View.GONE
        activeTicketDetails.root.visibility = View.GONE

        cartButton.setOnClickListener { startActivity(Intent(requireContext(), CartActivity::class.java)) }
        chargeButtonText.setOnClickListener { onChargeClicked(it) }
        ticketsButton.setOnClickListener { startActivity(Intent(requireContext(), TicketsListActivity::class.java)) }
        createTicketButton.setOnClickListener {
            startActivity(
                Intent(requireContext(), CreateTicketActivity::class.java)
                    .putExtra(CreateTicketActivity.EXTRA_UPDATE_CARD_RECEIPT, getActiveTicketReceipt())
            )
        }
        expressSaleButton.setOnClickListener { (activity as? HomeActivity)?.launchExpressSale() }
        expressDiscountButton.setOnClickListener {
            startActivity(Intent(requireContext(), DiscountListActivity::class.java))
        }
    }

    private fun onChargeClicked(view: View) {
        val state = viewModel.uiState.value
        // With a payment allowed or a ticket open, this charges; otherwise it opens an express
        // sale.
        if (state.allowProceedWithPayment || state.isTicketActive) {
            chargeButtonClicked(view, state.card, state.transactionMode)
        } else {
            // An empty cart offers a new sale: the express sale takes the amount.
            (activity as? HomeActivity)?.launchExpressSale()
        }
    }

    override fun onCartChanged(item: InventoryItem?) {
        // Skips callbacks that arrive with no view.
        if (view == null) return
        updateCart()
    }

    private fun updateCart() {
        // A ticket counts as active exactly when its receipt is non-null.
        val hasTicket = getActiveTicketReceipt() != null
        viewModel.updateCartInformation(hasTicket, R.string.charge)
        // Re-submits the current items so the in-cart quantities follow the cart.
        submitItems(viewModel.uiState.value.items)
    }

    private fun render(state: SellViewModel.SellState) {
        // Nothing to draw without a view.
        if (view == null) return
        submitItems(state.items)
        itemAdapter?.setDisplayMode(state.itemDisplayMode)

        // The empty layout and the list are swapped: exactly one of them is visible.
        val empty = state.isEmptyItems
        binding.emptyContentLayout.visibility = if (empty) View.VISIBLE else View.GONE
        binding.emptyContentImageView.visibility = if (empty) View.VISIBLE else View.GONE
        binding.emptyContentTextShort.visibility = if (empty) View.VISIBLE else View.GONE
        binding.emptyContentTextLong.visibility = if (empty) View.VISIBLE else View.GONE
        binding.itemRecyclerList.visibility = if (empty) View.GONE else View.VISIBLE
        if (empty) {
            // Image and texts are set only when empty, because otherwise they stay hidden.
            binding.emptyContentImageView.setImageResource(state.emptyContentImage())
            binding.emptyContentTextShort.setText(state.emptyContentShortText())
            binding.emptyContentTextLong.setText(state.emptyContentLongText())
        }

        // The cart summary and ticket buttons exist only on phones, so tablets skip them.
        if (!state.isTablet) {
            binding.cartQuantity.text = state.cartItemsCountString()
            binding.cartQuantity.visibility = if (state.isPhoneAndItemsExists) View.VISIBLE else View.GONE
            binding.cartTotalTextView.text = state.cartTotal
            // The third value is not used here. Example: with textId of R.string.charge and
            // lastFour "1234", the button shows the charge text followed by " •••• 1234"; a null
            // or blank lastFour shows the text alone.
            val (textId, lastFour, _) = state.chargeButtonText()
            binding.chargeButtonText.text = if (lastFour.isNullOrBlank()) {
                getString(textId)
            } else {
                "${getString(textId)} •••• $lastFour"
            }
            binding.ticketsButton.visibility = if (state.isTicketButtonEnabled) View.VISIBLE else View.GONE
            // Both flags must be true for the create ticket button to show.
            binding.createTicketButton.visibility =
                if (state.isTicketButtonEnabled && state.allowCreateOrSaveTicketTab) View.VISIBLE else View.GONE
        }
    }

    /** Shows the items with the quantity of each that is already in the cart. */
    private fun submitItems(items: List<InventoryItem>?) {
        // No adapter, so there is no list to update.
        val adapter = itemAdapter ?: return
        // Cart lines are grouped by nabPk, since one item can have several lines.
        val inCart = CartApi.getCartItems().groupBy { it.nabPk }
        adapter.submitList(items.orEmpty().map { item ->
            val quantity = inCart[item.nabPk]?.fold(ItemQuantity.ZERO) { sum, line -> sum + line.quantity } ?: ItemQuantity.ZERO
            InventoryItemWithQuantity(item, quantity)
        })
    }

    //region Called by the item library and the home screen

    fun changeItemDisplayClick(itemDisplayMode: ItemDisplayMode) {
        // Recorded in the view model even with no view; the adapter and layout manager change only
        // while a view exists.
        viewModel.updateDisplayMode(itemDisplayMode)
        if (view != null) {
            itemAdapter?.setDisplayMode(itemDisplayMode)
            applyLayoutManager(itemDisplayMode)
        }
    }

    fun changeListContents(contentType: SellListContentType) {
        // Passes no category, so the list is not limited to one.
        viewModel.switchContentType(contentType, null)
    }

    fun filterByCategory(category: Category) {
        // Category mode with the chosen category.
        viewModel.switchContentType(SellListContentType.ITEMS_BY_CATEGORY, category)
    }

    fun setToolbarTitle(title: String?) {
        // Tablets have no toolbar here, so the title applies only on phones.
        if (view != null && !deviceUtil.isTablet()) binding.toolbar.title = title
    }

    /** An item added by a barcode scan changes the in-cart quantities shown. */
    fun refreshForBarcode() {
        if (view == null) return
        // Reloads the items, then refreshes cart figures and quantities.
        viewModel.loadItemsList()
        updateCart()
    }

    fun setCashDrawerActive(active: Boolean) {
        cashDrawerActive = active
        if (view != null && !deviceUtil.isTablet()) {
            // findItem returns null before the menu is built; onCreateMenu then reads the stored
            // flag.
            binding.toolbar.menu.findItem(R.id.action_cash_drawer)?.isVisible = active
        }
    }

    //endregion

    //region Toolbar menu

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.action_sold_by, Menu.NONE, R.string.sold_by).apply {
            // Visible only when the sold-by state is EmployeesUpdated with a non-null list,
            // checked when the menu is built.
            isVisible = (soldByViewModel.uiState.value as? EmployeesUpdated)?.employeesList != null
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
        menu.add(Menu.NONE, R.id.action_cash_drawer, Menu.NONE, R.string.open_cash_drawer).apply {
            isVisible = cashDrawerActive
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.action_sold_by -> {
            val employees = (soldByViewModel.uiState.value as? EmployeesUpdated)?.employeesList
            // An empty or missing list shows no dialog, but the click is still consumed.
            if (!employees.isNullOrEmpty()) {
                SpinnerDialogManager(requireContext()).showSpinnerDialog(employees, soldByViewModel.soldBy) {
                    // The chosen employee becomes the sold-by value.
                    soldByViewModel.updateSoldBy(it)
                }
            }
            true
        }
        R.id.action_cash_drawer -> {
            (activity as? AbstractHomeActivity)?.openCashDrawer(true)
            // Consumes the click even when the activity is not an AbstractHomeActivity.
            true
        }
        else -> false
    }

    //endregion

    companion object {
        /**
         * Exposed as a plain static field for Java callers.
         */
        @JvmField
        val TAG: String = SellFragment::class.java.simpleName
        /**
         * Grid column counts used by applyLayoutManager.
         */
        private const val GRID_COLUMNS_PHONE = 3
        private const val GRID_COLUMNS_TABLET = 4
    }
}
