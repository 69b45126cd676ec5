/*
 * Covers ItemOptionsApi.createOptionSet against an OwnerSession backend. The sale test sends an
 * item with an option through AddItemToCartActivity, CartApi and TerminalCashSaleActivity, then
 * checks the store's option set, receipt line and transaction. The other tests call
 * createOptionSet directly, with members built at a quantity of one. They read the local option,
 * set and member tables through GeneralApi.dbHelper, so a refused set shows in which rows remain.
 */
package com.jalrorex.ui.inventory

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptions
import com.jalrorex.domain.inventory.InventoryResponse
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.sale.AddItemToCartActivity
import com.jalrorex.ui.terminal.sale.TerminalCashSaleActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** A modifier set of two options is saved, attached to an item, and a sale of the item with one option records it at the backend. */
@RunWith(RobolectricTestRunner::class)
class AddModifiersActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun anItemSoldWithOneOptionRecordsIt() {
        val store = session.backend.store
        addLatteWithMilkOptions()

        // Starting from an empty cart means the later wait for a non-empty cart can only be met by
        // the Latte.
        CartApi.destroyCart()
        // single fails unless exactly one item is named Latte.
        val latte = GlobalContext.get().get<InventoryApi>().items.single { it.name == "Latte" }
        val toCart = Robolectric.buildActivity(AddItemToCartActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), AddItemToCartActivity::class.java).putExtra("inventoryId", latte.pk)).setup().get()
        // The option chosen is the first one shown in the options list.
        toCart.findViewById<LinearLayout>(R.id.option_members_list).getChildAt(0).performClick()
        toCart.findViewById<View>(R.id.btnAddItem).performClick()
        // The cash screen is built only after the item has reached the cart.
        waitUntil { CartApi.getCartItems().isNotEmpty() }
        val cash = Robolectric.buildActivity(TerminalCashSaleActivity::class.java).setup().get()
        cash.binding.cashTerminalLayout.run {
            exactAmountButton.performClick()
            acceptCashButton.performClick()
        }

        cash.waitForNextScreen(300)
        // The expected id is that of the first member of the backend's only option set.
        val oat = store.optionSets.values.single().getJSONArray("members").getJSONObject(0).getLong("id")
        val line = store.receipts.values.single().lineItems.getJSONObject(0)
        assertEquals("Latte", line.getString("sales_item_name"))
        // The line must name exactly that one member and no other.
        assertEquals(JSONArray().put(oat).toString(), line.getJSONArray("option_members").toString())
        // toPlainString keeps the scale, so 4.5 would not match; the amount must be 4.50.
        assertEquals("4.50", store.txns.values.single().amount.toPlainString())
    }

    @Test
    fun aSetTheBackendRefusesTakesBackOnlyWhatWasStoredForIt() {
        val api = GlobalContext.get().get<ItemOptionsApi>()
        // This helper builds members the same way as members(): each option gets a member with
        // quantity one.
        fun save(name: String, vararg options: String) = api.createOptionSet(name, false,
            ArrayList(options.map { DbOptionSetMembers(BigDecimal.ONE).apply { option = DbOptions(it, true) } }))
        assertEquals(InventoryResponse.OK, save("Milk", "Oat", "Soy"))
        // Oat appears in this set too, so a refusal must not touch Oat's members in either set.
        assertEquals(InventoryResponse.OK, save("Extra", "Oat", "Shot"))
        // The backend refuses a set without a name; its new option Cream and that option's member go again.
        assertEquals(InventoryResponse.ERROR, save("", "Cream"))
        val members = GlobalContext.get().get<GeneralApi>().dbHelper.optionSetMembersDao!!.queryForAll()
        // Four members remain, two for each accepted set in the order saved, and none for Cream.
        assertEquals(listOf("Oat", "Soy", "Oat", "Shot"), members.map { it.option?.name })
    }

    @Test
    fun aSetTheBackendRefusesLeavesNoMemberOfAnOptionItShares() {
        val api = GlobalContext.get().get<ItemOptionsApi>()
        assertEquals(InventoryResponse.OK, api.createOptionSet("Milk", false, members("Oat")))
        // The backend refuses a set without a name; the member stored for it on the existing option Oat goes again.
        assertEquals(InventoryResponse.ERROR, api.createOptionSet("", false, members("Oat")))
        // Only the member of the accepted Milk set is left.
        assertEquals(1, GlobalContext.get().get<GeneralApi>().dbHelper.optionSetMembersDao!!.countOf())
    }

    @Test
    fun anOptionNamedWithAnApostropheIsStoredAsTypedAndFoundAgain() {
        val api = GlobalContext.get().get<ItemOptionsApi>()
        assertEquals(InventoryResponse.OK, api.createOptionSet("Sides", false, members("Chef's salad")))
        // The same name is saved in a second set.
        assertEquals(InventoryResponse.OK, api.createOptionSet("Specials", false, members("Chef's salad")))
        val names = GlobalContext.get().get<GeneralApi>().dbHelper.optionsDao!!.queryForAll().map { it.name }
        // One entry on each side shows that the second set reused the option, both locally and at
        // the backend, rather than storing it again.
        assertEquals(listOf("Chef's salad") to listOf("Chef's salad"), names to session.backend.store.options.values.map { it.getString("name") })
    }

    private fun members(vararg options: String) =
        ArrayList(options.map { DbOptionSetMembers(BigDecimal.ONE).apply { option = DbOptions(it, true) } })

    @Test
    fun aSetWithAnOptionTheBackendRefusesIsNotKept() {
        val api = GlobalContext.get().get<ItemOptionsApi>()
        // The second option's name is a single space.
        val members = ArrayList(listOf("Cream", " ").map { DbOptionSetMembers(BigDecimal.ONE).apply { option = DbOptions(it, true) } })
        // The backend refuses the option named only by a space; the set and the options stored for it go again.
        assertNotEquals(InventoryResponse.OK, api.createOptionSet("Toppings", false, members))
        val db = GlobalContext.get().get<GeneralApi>().dbHelper
        // Set names and option names are joined into one list, so a failure shows both; nothing is
        // left of Toppings or Cream.
        assertEquals(emptyList<String>(), db.optionSetsDao!!.queryForAll().map { it.name } + db.optionsDao!!.queryForAll().map { it.name })
    }
}
