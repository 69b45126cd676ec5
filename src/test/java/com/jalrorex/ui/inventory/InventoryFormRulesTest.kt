package com.jalrorex.ui.inventory

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import ban.card.payanywhere.R
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The inventory forms' rules. Items: a price row needs a name and a price above zero, and an item
 * may not take the name of one already in the inventory (whatever the case). Categories need a
 * name; discounts a name, a value above zero and a name no other discount has. A refused form
 * saves nothing and stays open.
 */
@RunWith(RobolectricTestRunner::class)
class InventoryFormRulesTest {

    /**
     * Set by each test before the helpers below run; they always read the activity currently under
     * test.
     */
    private lateinit var activity: Activity

    /**
     * A row of the price list; row 0 is the one the form starts with.
     */
    private fun row(i: Int) = activity.findViewById<LinearLayout>(R.id.pricesList).getChildAt(i)

    private fun field(i: Int, id: Int) = row(i).findViewById<EditText>(id)

    /**
     * One idle is enough for a refused save to set its errors.
     */
    private fun save() {
        activity.findViewById<View>(R.id.saveItemButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets a save that got through finish in the background. */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    @Test
    fun itemPricesAndNamesAreChecked() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        // The inventory as the home screen loads it: the test-drive items.
        val inventory = GlobalContext.get().get<InventoryApi>().apply { populateInventory() }
        val itemCount = inventory.items.size
        activity = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.editTextItemName).setText("Flat White")

        // A named price of $0.00, then a price with no name.
        field(0, R.id.priceNameEditText).setText("Small")
        // Named, priced at zero dollars, so only the price is refused.
        field(0, R.id.priceValueEditText).setText(activity.getString(R.string.zero_dollar))
        save()
        assertEquals(activity.getString(R.string.error_need_price_greater_than_zero), field(0, R.id.priceValueEditText).error?.toString())
        // The name is cleared and a valid price given, so now only the missing name is refused.
        field(0, R.id.priceNameEditText).setText("")
        field(0, R.id.priceValueEditText).setText("$3.00")
        save()
        assertEquals(activity.getString(R.string.error_need_name_for_price), field(0, R.id.priceNameEditText).error?.toString())

        // A valid price under the name of an item already in the inventory, in other case.
        field(0, R.id.priceNameEditText).setText("Small")
        // Upper case, so the name equals an existing one only when case is ignored.
        activity.findViewById<EditText>(R.id.editTextItemName).setText(inventory.items.first().name.uppercase())
        save()
        // If this save got through, settling gives it time to show in the item count.
        settle()

        assertEquals(itemCount, inventory.items.size)
        assertFalse(activity.isFinishing)
        // A refused save starts no next screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun categoriesAndDiscountsAreChecked() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val inventory = GlobalContext.get().get<InventoryApi>().apply { populateInventory(); populateDiscounts() }
        val categoryCount = inventory.getAllCategories().size
        val discounts = inventory.discounts.items.map { it.name }

        activity = Robolectric.buildActivity(AddCategoryActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Whitespace alone counts as no name.
        val categoryName = activity.findViewById<EditText>(R.id.categoryName).apply { setText("   ") }
        activity.findViewById<View>(R.id.saveCategoryButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.name_is_empty), categoryName.error?.toString())
        assertEquals(categoryCount, inventory.getAllCategories().size)

        activity = Robolectric.buildActivity(AddDiscountActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val name = activity.findViewById<EditText>(R.id.discountName)
        val value = activity.findViewById<EditText>(R.id.editTextExpressDiscount)
        // Both fields empty, so both errors are set by one save.
        activity.findViewById<View>(R.id.saveDiscountButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.enter_discount_name), name.error?.toString())
        assertEquals(activity.getString(R.string.enter_discount_price), value.error?.toString())
        // An existing discount's name, with a value.
        name.setText(discounts.first())
        value.setText("10")
        activity.findViewById<View>(R.id.saveDiscountButton).performClick()
        settle()
        // The names match in full and in order: nothing was added or replaced.
        assertEquals(discounts, inventory.discounts.items.map { it.name })
        assertFalse(activity.isFinishing)
    }
}
