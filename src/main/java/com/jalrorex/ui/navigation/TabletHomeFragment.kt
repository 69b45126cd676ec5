/*
 * Builds the tablet sale pane: a view pager of sale pages from SalePagerAdapter, linked to a tab
 * strip, and a toolbar whose menu this fragment supplies itself. The adapter exists only between
 * onViewCreated and onDestroyView. The public calls (showExpressSale, refreshForBarcode,
 * setCashDrawerActive) therefore check for a view or go through the nullable adapter. The cash
 * drawer flag is kept in a field, so a menu built later still shows the last value passed in.
 */
package com.jalrorex.ui.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentTabletHomeBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.util.pager.SalePagerAdapter

/**
 * The tablet's sale side of the home screen: the toolbar with the left menu, and the tickets, item
 * library, express sale and discounts tabs. The cart is the activity's other pane.
 */
class TabletHomeFragment : BaseFragment(), MenuProvider {

    /**
     * Readable only while the view exists, which is why the public methods check view first.
     */
    private val binding: FragmentTabletHomeBinding by viewBinding(FragmentTabletHomeBinding::bind)

    /**
     * Public for reading and null outside the view's lifetime, so callers must handle null.
     */
    var pagerAdapter: SalePagerAdapter? = null
        private set

    /**
     * Remembered so that onCreateMenu, which may run after setCashDrawerActive, applies the latest
     * value.
     */
    private var cashDrawerActive = false

    /** Null before the view exists. */
    val toolbar: MaterialToolbar?
        get() = if (view != null) binding.toolbar else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentTabletHomeBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = SalePagerAdapter(requireContext(), childFragmentManager, mSettingsApi.qsrMode)
        pagerAdapter = adapter
        binding.saleViewPager.adapter = adapter
        // Keeps every other page alive next to the current one; with three pages the limit is 2,
        // so switching tabs never tears a page down.
        binding.saleViewPager.offscreenPageLimit = adapter.count - 1
        binding.viewPagerTabs.setupWithViewPager(binding.saleViewPager)
        // Only on first creation; after a restore the pager keeps the page that was showing.
        if (savedInstanceState == null) binding.saleViewPager.currentItem = ITEM_LIBRARY_TAB
        (activity as? BaseReaderActivity)?.mTransactionMode?.let(adapter::setSaleMode)

        // Bound to the view lifecycle at RESUMED, so the menu items are added once the view
        // resumes and removed when it drops below that state.
        binding.toolbar.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        (activity as? HomeActivity)?.setupDrawerLayout(binding.toolbar)
    }

    override fun onDestroyView() {
        // Drops the adapter with the view so that no reference to it outlives the view.
        pagerAdapter = null
        super.onDestroyView()
    }

    /** Opens the express (keypad) sale tab. */
    fun showExpressSale() {
        // binding needs a view, so a call with no view does nothing.
        if (view == null) return
        binding.saleViewPager.currentItem = EXPRESS_SALE_TAB
    }

    /** A barcode scan changed the cart: the tickets and discounts tabs are refreshed. */
    fun refreshForBarcode() {
        // Passes false when the activity is not a BaseReaderActivity or its ticket flag is not
        // true.
        pagerAdapter?.refresh((activity as? BaseReaderActivity)?.mIsTicketActive == true)
    }

    fun setCashDrawerActive(active: Boolean) {
        cashDrawerActive = active
        // findItem returns null until onCreateMenu has run; the stored flag then covers that case.
        if (view != null) binding.toolbar.menu.findItem(R.id.action_cash_drawer)?.isVisible = active
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.action_cash_drawer, Menu.NONE, R.string.open_cash_drawer).apply {
            isVisible = cashDrawerActive
            // Overflow only, never an action button.
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.action_cash_drawer -> {
            (activity as? AbstractHomeActivity)?.openCashDrawer(true)
            // Consumes the click even when the activity is not an AbstractHomeActivity.
            true
        }
        else -> false
    }

    /**
     * Page positions used with saleViewPager.currentItem.
     */
    companion object {
        const val TICKETS_TAB = 0
        const val ITEM_LIBRARY_TAB = 1
        const val EXPRESS_SALE_TAB = 2
    }
}
