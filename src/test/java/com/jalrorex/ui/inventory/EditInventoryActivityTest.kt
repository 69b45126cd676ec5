/*
 * Covers the inventory editor screen under Robolectric, with the test-drive account and its
 * inventory loaded through Koin. Both tests idle the main looper in short steps with real sleeps
 * in between, so that background loading can post its results before the items page's RecyclerView
 * is counted. The second test recreates the activity before it uses the toolbar's category
 * spinner, so the filter is checked on the rebuilt instance.
 */
package com.jalrorex.ui.inventory

import android.os.Looper
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.Category
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The inventory editor lists the inventory's items, and its add button on the items page opens the add-item form;
 * its category filter still narrows the list after the screen turns.
 */
@RunWith(RobolectricTestRunner::class)
class EditInventoryActivityTest {

    @Test
    fun theItemsAreListedAndAddOpensTheItemForm() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        // The inventory as the home screen loads it: the test-drive items.
        val inventory = GlobalContext.get().get<InventoryApi>().apply { populateInventory() }
        val activity = Robolectric.buildActivity(EditInventoryActivity::class.java).setup().get()
        // There are ten rounds of 100 ms looper time and 20 ms real sleep, because a single idle
        // could run before work off the main thread has posted the list.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        val itemsPage = activity.supportFragmentManager.fragments.filterIsInstance<InventoryListFragment>().single()
        val list = itemsPage.requireView().findViewById<RecyclerView>(R.id.editItemRecyclerList)
        assertTrue(inventory.items.isNotEmpty())
        // The adapter count equals the full item count, so the unfiltered page shows every item.
        assertEquals(inventory.items.size, list.adapter?.itemCount)

        activity.findViewById<View>(R.id.addButton).performClick()
        assertEquals(AddItemActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun theCategoryFilterNarrowsTheListAfterTheScreenTurns() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val inventory = GlobalContext.get().get<InventoryApi>().apply { populateInventory() }
        val controller = Robolectric.buildActivity(EditInventoryActivity::class.java).setup()
        // recreate() destroys and rebuilds the activity as a screen turn does, and get() then
        // returns the new instance.
        controller.recreate()
        val activity = controller.get()
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        val filter = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_filter).actionView as Spinner
        // The entry just after FILTER_BY_FAVORITES is cast to Category and selected, so that
        // position must hold a category.
        val category = filter.adapter.getItem(EditInventoryActivity.FILTER_BY_FAVORITES + 1) as Category
        filter.setSelection(EditInventoryActivity.FILTER_BY_FAVORITES + 1)
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        val itemsPage = activity.supportFragmentManager.fragments.filterIsInstance<InventoryListFragment>().single()
        val list = itemsPage.requireView().findViewById<RecyclerView>(R.id.editItemRecyclerList)
        val inCategory = inventory.items.count { it.category == category }
        // The range check means the category holds at least one item but not all of them, so a
        // filter that did nothing, or one that emptied the list, fails.
        assertTrue(inCategory in 1 until inventory.items.size)
        assertEquals(inCategory, list.adapter?.itemCount)
    }
}
