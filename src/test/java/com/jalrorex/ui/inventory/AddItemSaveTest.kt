/*
 * Tests two things on the add-item screen under Robolectric. First, a named item with one price is
 * stored in the inventory and the inventory list is opened next. Second, an item given a category
 * through the spinner is stored under that category. Each test sets up the test drive and fills
 * the form's fields by view id. After clicking save, it runs the main looper in timed rounds so
 * the background save can finish. It then reads the result back through the InventoryApi in Koin's
 * global context.
 */
package com.jalrorex.ui.inventory

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import ban.card.payanywhere.R
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.Category
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.waitUntil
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
 * The add-item form saves a named item with its base price into the inventory and returns to the
 * inventory list; an item given a category in the form is listed under that category.
 */
@RunWith(RobolectricTestRunner::class)
class AddItemSaveTest {

    @Test
    fun aNamedItemWithAPriceLandsInTheInventory() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.editTextItemName).setText("Oat Latte")
        // The prices list is a LinearLayout holding one row per price, and the base price goes
        // into the value field of the first row.
        val firstRow = activity.findViewById<LinearLayout>(R.id.pricesList).getChildAt(0)
        firstRow.findViewById<EditText>(R.id.priceValueEditText).setText("$4.50")
        activity.findViewById<View>(R.id.saveItemButton).performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        val inventoryApi = GlobalContext.get().get<InventoryApi>()
        val item = inventoryApi.items.single { it.name == "Oat Latte" }
        // Both sides go through Money, so the check compares amounts rather than the text the
        // price was stored or typed as.
        assertEquals(Money("$4.50"), Money(inventoryApi.getItemPrices(item).single().price))
        // nextStartedActivity hands back the next started intent not yet read, which here is the
        // one the save started.
        assertEquals(EditInventoryActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun anItemSavedWithACategoryIsListedUnderIt() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val inventoryApi = GlobalContext.get().get<InventoryApi>()
        // The test drive's inventory, as a sync loads it after the login.
        inventoryApi.setUpInventory()
        val activity = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The test drive's categories are offered; the item goes under Food.
        val categories = activity.findViewById<Spinner>(R.id.selectCategory)
        // The spinner fills only after the inventory is loaded, so the test waits (up to 300
        // rounds of 100 ms) for a first entry before it reads the names.
        waitUntil { categories.count > 0 }
        // The names list follows the spinner's order, so Food's index in the list is its position
        // in the spinner.
        val names = (0 until categories.count).map { (categories.getItemAtPosition(it) as Category).name }
        categories.setSelection(names.indexOf("Food"))
        activity.findViewById<EditText>(R.id.editTextItemName).setText("Croissant")
        activity.findViewById<LinearLayout>(R.id.pricesList).getChildAt(0).findViewById<EditText>(R.id.priceValueEditText).setText("$3.25")
        // Idling here lets the selection and text changes settle on the main thread before save
        // reads the form.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.saveItemButton).performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        // The item's category is compared with the category looked up by name, so the test passes
        // only if the item points at Food itself.
        val food = inventoryApi.getCategory("Food")
        assertTrue(inventoryApi.items.filter { it.category == food }.any { it.name == "Croissant" })
    }
}
