/*
 * Tests cart-line editing in two stages: an item is first added through the add-to-cart screen,
 * then the edit screen is opened on that line. The tests act through the item-details fragment's
 * binding. Items come either from the demo inventory or from an OwnerSession backend whose items
 * are synced in. Each check polls the displayed line total or the cart, because the screen
 * recomputes them after taps.
 */
package com.jalrorex.ui.sale

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentItemDetailsSellBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.ui.inventory.addLatteWithMilkOptions
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * A cart line opened for editing: its quantity and a percent off change the line's total as shown, a quantity
 * above the item's stock is held back, and a single-choice option chosen in place of another replaces it.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateItemInCartActivityTest {

    private var session: OwnerSession? = null

    @After
    fun stop() {
        session?.stop()
    }

    @Test
    fun aPercentOffThreeCoffeesTakesThePercentOfTheLine() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        // The inventory as the home screen loads it: the test-drive items.
        GlobalContext.get().get<InventoryApi>().populateInventory()
        editTheLineOf("Coffee").run {
            // Two taps raise the quantity from one to three.
            incrementQuantity.performClick()
            incrementQuantity.performClick()
            buttonPercent.performClick()
            // With percent mode on, the typed 10 is read as 10 percent.
            editTextExpressDiscount.setText("10")
            // Three at $2.50 make $7.50; 10% off it is $0.75.
            waitUntil(30) { itemPrice.text.toString() == "$6.75" }
            assertEquals("$6.75", itemPrice.text.toString())
        }
    }

    @Test
    fun threeMugsOfTwoInStockAreHeldBack() {
        session = OwnerSession {
            // The Mug is tracked, with a stock of 2 at $12.00 a unit.
            saveItem(null, JSONObject().put("name", "Mug").put("is_trackable", true)
                .put("prices", JSONArray().put(JSONObject().put("price", "12.00").put("quantity", "2").put("stock_enabled", true))))
        }
        // The sync after the login brings the item and its stock.
        @OptIn(DelicateCoroutinesApi::class)
        val sync = GlobalScope.async(Dispatchers.IO) { GlobalContext.get().get<GeneralApi>().syncNonTransactionData() }
        // Waiting for the sync job keeps editTheLineOf from looking the item up before it is in
        // the inventory.
        waitUntil { sync.isCompleted }
        editTheLineOf("Mug").run {
            // Two taps would make three, one more than the stock of 2, and Add tries to save that.
            incrementQuantity.performClick()
            incrementQuantity.performClick()
            btnAddItem.performClick()
        }

        // The dialog coming up is the sign that the quantity was refused.
        waitUntil(30) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The line keeps the quantity of one it was added with.
        assertEquals(ItemQuantity.ONE, CartApi.getCartItems().single().quantity)
    }

    @Test
    fun soyChosenInPlaceOfOatLeavesOnlySoyOnTheLine() {
        session = OwnerSession()
        // This runs after the session starts and supplies the Latte that editTheLineOf looks up by
        // name.
        addLatteWithMilkOptions()

        // Added with Oat; on the cart line, Soy is chosen in its place.
        editTheLineOf("Latte") { findViewById<LinearLayout>(R.id.option_members_list).getChildAt(0).performClick() }.run {
            val milkRows = optionsList.findViewById<LinearLayout>(R.id.option_members_list)
            // Row 0 was clicked when the item was added; clicking row 1 here is the Soy choice.
            milkRows.getChildAt(1).performClick()
            waitUntil(30) { itemPrice.text.toString() == "$4.75" }
            assertEquals("$4.75", itemPrice.text.toString())
            // Being single-choice, the option keeps only one radio checked: the first row is
            // cleared and the second is set.
            assertEquals(listOf(false, true), milkRows.children.map { it.findViewById<RadioButton>(R.id.radioButton).isChecked }.toList())
        }
    }

    /** The item named [name] added to an empty cart (its options as [choose] picks them), and its cart line opened for editing once loaded. */
    private fun editTheLineOf(name: String, choose: AddItemToCartActivity.() -> Unit = {}): FragmentItemDetailsSellBinding {
        // Emptying the cart first lets the single() calls below find just this line.
        CartApi.destroyCart()
        // single throws unless exactly one inventory item has this name.
        val item = GlobalContext.get().get<InventoryApi>().items.single { it.name == name }
        // Here the inventoryId extra carries the item's pk.
        val toCart = Robolectric.buildActivity(AddItemToCartActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), AddItemToCartActivity::class.java).putExtra("inventoryId", item.pk)).setup().get()
        // Options are chosen before Add, so the line is added with them.
        toCart.choose()
        toCart.findViewById<View>(R.id.btnAddItem).performClick()
        // The add completes asynchronously, so the test waits for the line to appear.
        waitUntil { CartApi.getCartItems().isNotEmpty() }
        // The edit screen's inventoryId extra carries the cart line's uniqueCartId, not the item's
        // pk.
        val edit = Robolectric.buildActivity(UpdateItemInCartActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), UpdateItemInCartActivity::class.java)
                .putExtra("inventoryId", CartApi.getCartItems().single().uniqueCartId)).setup().get()
        // The details fragment is the container's first child, and binding it gives typed access
        // to its views. Waiting for the name shows the line's data has loaded.
        return FragmentItemDetailsSellBinding.bind(edit.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0)).also { binding ->
            waitUntil { binding.itemName.text.toString() == name }
        }
    }
}
