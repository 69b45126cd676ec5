/*
 * Sets up the demo account, loads its discounts, puts a $20.00 cart in place, and opens the
 * discount list. The list's views are reached through the fragment hosted in fragmentContainer.
 * One test clicks the "Happy Hour" row and the other types an amount. Each then checks the cart's
 * total and that the screen finished.
 */
package com.jalrorex.ui.sale.discount

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentDiscountListBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Discounts in the sale (demo data): a listed discount (Happy Hour, 10%) or a typed $5 discount lowers the $20 cart's total. */
@RunWith(RobolectricTestRunner::class)
class DiscountListActivityTest {

    private lateinit var screen: DiscountListActivity
    /**
     * The fragment's views, bound from the root view the fragment placed in the activity's
     * container.
     */
    private lateinit var views: FragmentDiscountListBinding

    @Before
    fun openTheDiscountsOnA20DollarCart() {
        grantRequestedPermissions()
        // The discounts loaded next are the demo account's, so it must be set up first.
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        // The demo's discounts, loaded as the sale screens' start loads them.
        GlobalContext.get().get<InventoryApi>().populateDiscounts()
        // Emptied first so the cart holds only the $20.00 added next.
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("20.00"), false)
        screen = Robolectric.buildActivity(DiscountListActivity::class.java).setup().get()
        // Relies on the fragment being attached by the end of setup(); its root is the container's
        // first child.
        views = FragmentDiscountListBinding.bind(screen.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0))
    }

    @Test
    fun aListedDiscountLowersTheTotal() {
        // The list's rows as the adapter binds them (the list itself is not laid out here).
        val list: RecyclerView = views.recyclerDiscountList
        // The adapter's holder type is not known here. The cast lets createViewHolder and
        // bindViewHolder be called with a plain ViewHolder.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Builds and binds one holder for each position, then keeps the one row named "Happy
        // Hour". single() throws if no row, or more than one, has that name.
        val happyHour = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }.single { it.findViewById<TextView>(R.id.itemName).text.toString() == "Happy Hour" }
        happyHour.performClick()

        // 10 percent off $20.00 is $2.00, leaving $18.00.
        assertEquals(Money("18.00"), CartApi.getTotal())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aTypedDiscountLowersTheTotal() {
        // Read as cents: "500" is a $5.00 discount, so the total becomes $15.00.
        views.expressEditText.setText("500")
        views.expressAddButton.performClick()

        assertEquals(Money("15.00"), CartApi.getTotal())
        assertTrue(screen.isFinishing)
    }
}
