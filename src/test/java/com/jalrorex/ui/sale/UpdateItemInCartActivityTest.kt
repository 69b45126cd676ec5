package com.jalrorex.ui.sale

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentItemDetailsSellBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.ui.login.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A cart line opened for editing: its quantity and a percent off change the line's total as shown. */
@RunWith(RobolectricTestRunner::class)
class UpdateItemInCartActivityTest {

    @Test
    fun aPercentOffThreeCoffeesTakesThePercentOfTheLine() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        CartApi.destroyCart()
        // The inventory as the home screen loads it: the test-drive items.
        val coffee = GlobalContext.get().get<InventoryApi>().apply { populateInventory() }.items.single { it.name == "Coffee" }
        val toCart = Robolectric.buildActivity(AddItemToCartActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), AddItemToCartActivity::class.java).putExtra("inventoryId", coffee.pk)).setup().get()
        toCart.findViewById<View>(R.id.btnAddItem).performClick()
        waitUntil { CartApi.getCartItems().isNotEmpty() }

        val edit = Robolectric.buildActivity(UpdateItemInCartActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), UpdateItemInCartActivity::class.java)
                .putExtra("inventoryId", CartApi.getCartItems().single().uniqueCartId)).setup().get()
        FragmentItemDetailsSellBinding.bind(edit.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0)).run {
            waitUntil { itemName.text.toString() == "Coffee" }
            incrementQuantity.performClick()
            incrementQuantity.performClick()
            buttonPercent.performClick()
            editTextExpressDiscount.setText("10")
            // Three at $2.50 make $7.50; 10% off it is $0.75.
            waitUntil(30) { itemPrice.text.toString() == "$6.75" }
            assertEquals("$6.75", itemPrice.text.toString())
        }
    }
}
