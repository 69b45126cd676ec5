/*
 * Builds a test-drive session with a $5.00 cart and opens the cart screen with a card passed in
 * the launch intent, then checks the charge label for the card's digits.
 */
package com.jalrorex.ui.sale.cart

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.common.Money
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cart screen opened with a card already read offers to charge that card. */
@RunWith(RobolectricTestRunner::class)
class CartActivityTest {

    @Test
    fun aCardReadBeforeIsNamedOnTheChargeButton() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        // The cart lives in CartApi's static state across tests, so it is emptied first; the total
        // is then exactly the one $5.00 amount.
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("5.00"), false)
        val intent = Intent(ApplicationProvider.getApplicationContext(), CartActivity::class.java)
            .putExtra("creditCard", CreditCard("1234"))
        val cart = Robolectric.buildActivity(CartActivity::class.java, intent).setup().get()
        // Lets work the screen posted during setup run before its label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val label = cart.findViewById<TextView>(R.id.chargeOrTotalTextView).text.toString()
        // The label is also the assertion message, so a failure shows the text the button held.
        assertTrue(label, "1234" in label)
    }
}
