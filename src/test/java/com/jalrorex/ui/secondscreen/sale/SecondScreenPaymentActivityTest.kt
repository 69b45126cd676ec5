/*
 * Builds a demo-mode retail cart of $12.34, opens the second screen's payment activity and reads
 * its amount text, then adds $5.00 to the cart while the activity stays open. The first check runs
 * straight after setup, so the opening amount must already be on screen; the second has to wait,
 * because the screen picks up the cart change on its own.
 */
package com.jalrorex.ui.secondscreen.sale

import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The second screen's payment screen (demo mode) opens showing the cart's amount due, and follows the cart when it changes. */
@RunWith(RobolectricTestRunner::class)
class SecondScreenPaymentActivityTest {

    @Test
    fun itShowsTheCartAmount() {
        grantRequestedPermissions()
        // Demo mode must come up, with the call returning true, before any setting or cart call
        // below.
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        GlobalContext.get().get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.RETAIL)
        // Emptying the cart first makes the shown amounts depend only on what this test adds.
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("12.34"), false)
        val screen = Robolectric.buildActivity(SecondScreenPaymentActivity::class.java).setup().get()
        val amount = screen.binding.amountTextView
        assertEquals("$12.34", amount.text.toString())

        CartApi.addAmountToCart(Money("5.00"), false)
        // 12.34 + 5.00 = 17.34; the wait polls until the screen follows the cart, and the assert
        // after it still checks the text.
        waitUntil { amount.text.toString() == "$17.34" }
        assertEquals("$17.34", amount.text.toString())
    }
}
