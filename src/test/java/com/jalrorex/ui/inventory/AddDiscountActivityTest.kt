/*
 * Fills in the add-discount screen with a name and the number 15, then saves. It lets the
 * background save run on the main looper, then fetches the discount back from the InventoryApi in
 * Koin's global context. The test checks the discount's type and value and that the screen is
 * finishing.
 */
package com.jalrorex.ui.inventory

import android.os.Looper
import android.view.View
import android.widget.EditText
import ban.card.payanywhere.R
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.Discount
import java.math.BigDecimal
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The add-discount form saves a named percent discount into the inventory and closes. */
@RunWith(RobolectricTestRunner::class)
class AddDiscountActivityTest {

    @Test
    fun aPercentDiscountIsSaved() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(AddDiscountActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.discountName).setText("Staff")
        // No discount type is picked on the form, so the PERCENT assertion below checks the type
        // the form uses when only a value is typed.
        activity.findViewById<EditText>(R.id.editTextExpressDiscount).setText("15")
        activity.findViewById<View>(R.id.saveDiscountButton).performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        // single fails if no discount is named Staff or if more than one is, so a save that ran
        // twice also fails the test.
        val saved = GlobalContext.get().get<InventoryApi>().discounts.items.single { it.name == "Staff" }
        assertEquals(Discount.DiscountType.PERCENT, saved.type)
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so 15
        // would not equal 15.00.
        assertEquals(0, BigDecimal(15).compareTo(saved.value))
        assertTrue(activity.isFinishing)
    }
}
