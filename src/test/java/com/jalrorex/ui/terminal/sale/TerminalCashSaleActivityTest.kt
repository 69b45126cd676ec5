/*
 * Sets up demo mode, puts $12.34 in an emptied cart and opens the terminal cash activity with the
 * "fromTerminalHomeActivity" extra set. The next-twenty button fills the cash field with $20, and
 * accepting it returns to TerminalHomeActivity. The last demo-mode transaction, read through
 * TransactionTestDriveHelper, must be a cash sale of the cart's $12.34, not of the $20 tendered.
 * The cart must be left empty.
 */
package com.jalrorex.ui.terminal.sale

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.helpers.TransactionTestDriveHelper
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitForNextScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The terminal's cash screen: the next-twenty button on a $12.34 cart tenders $20, a cash sale of the cart, then back to selling. */
@RunWith(RobolectricTestRunner::class)
class TerminalCashSaleActivityTest {

    @Test
    fun theNextTwentyPaysTheCartInCash() {
        // Permissions are granted before demo-mode setup and before any activity is built.
        grantRequestedPermissions()
        val koin = GlobalContext.get()
        assertTrue(koin.get<LoginApi>().setUpGlobalTestDrive())
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("12.34"), false)
        val intent = Intent(ApplicationProvider.getApplicationContext(), TerminalCashSaleActivity::class.java)
            .putExtra("fromTerminalHomeActivity", true)
        val activity = Robolectric.buildActivity(TerminalCashSaleActivity::class.java, intent).setup().get()

        activity.binding.cashTerminalLayout.run {
            nearestTwentyDollarButton.performClick()
            // Next twenty takes $12.34 up to the next multiple of twenty, $20, shown as "$20"
            // without cents.
            assertEquals("$20", cashAmountET.text.toString())
            acceptCashButton.performClick()
        }

        // Here the sale goes straight back to TerminalHomeActivity, whereas sellInCash, which
        // turns the receipt screen on, gets a receipt screen.
        assertEquals(TerminalHomeActivity::class.java.name, activity.waitForNextScreen(300)?.component?.className)
        val sale = TransactionTestDriveHelper(koin.get<GeneralApi>()).lastTransaction
        assertEquals(TransactionType.CASH, sale?.saleType)
        // The sale is the cart total, 12.34; the other 7.66 of the $20 tendered is change, not
        // part of the sale.
        assertEquals(Money("12.34"), sale?.saleAmount)
        assertTrue(CartApi.isCartEmpty())
    }
}
