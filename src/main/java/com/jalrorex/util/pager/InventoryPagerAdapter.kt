/*
 * Supplies a view pager with four fixed inventory list pages, in the order items, categories,
 * discounts and modifiers. It also forwards category and favorites filters to the items page. The
 * four fragments are built once, while the adapter is being constructed, and are handed out by
 * position. Filtering prefers an items fragment already registered with the fragment manager, so
 * it reaches that instance even when it is not the one this adapter built.
 */
package com.jalrorex.util.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.jalrorex.api.model.Category
import com.jalrorex.ui.inventory.CategoryListFragment
import com.jalrorex.ui.inventory.DiscountListFragment
import com.jalrorex.ui.inventory.InventoryListFragment
import com.jalrorex.ui.inventory.ModifierListFragment
import com.jalrorex.util.list.EditItemsListFragment

class InventoryPagerAdapter(private val fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    private val inventoryFragmentLazy = lazy { createInventoryFragment() }
    private val categoryFragmentLazy = lazy { createCategoryFragment() }
    private val discountFragmentLazy = lazy { createDiscountFragment() }
    private val modifierFragmentLazy = lazy { createModifierFragment() }

    private val inventoryFragment: InventoryListFragment
        get() = inventoryFragmentLazy.value

    private val categoryFragment: CategoryListFragment
        get() = categoryFragmentLazy.value

    private val discountFragment: DiscountListFragment
        get() = discountFragmentLazy.value

    private val modifierFragment: ModifierListFragment
        get() = modifierFragmentLazy.value

    private fun createInventoryFragment(): InventoryListFragment =
        InventoryListFragment.newInstance()

    private fun createCategoryFragment(): CategoryListFragment =
        CategoryListFragment.newInstance()

    private fun createDiscountFragment(): DiscountListFragment =
        DiscountListFragment.newInstance()

    private fun createModifierFragment(): ModifierListFragment =
        ModifierListFragment.newInstance()

    /**
     * Reading the four getters here forces every lazy value during construction, so each fragment
     * exists before any page is requested. List index equals page position.
     */
    private val fragments: List<Fragment> =
        listOf<Fragment>(inventoryFragment, categoryFragment, discountFragment, modifierFragment)

    /**
     * Returns the same instance each time a position is requested.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount() = fragments.size

    fun filterByCategory(category: Category?) {
        shownInventoryFragment().filterByCategory(category)
    }

    fun filterByFavorites() {
        shownInventoryFragment().filterByFavorites()
    }

    /**
     * Takes the first items fragment the manager holds and falls back to this adapter's own
     * instance when none has been added yet.
     */
    private fun shownInventoryFragment(): InventoryListFragment =
        fragmentManager.fragments.filterIsInstance<InventoryListFragment>().firstOrNull()
            ?: inventoryFragment
}
