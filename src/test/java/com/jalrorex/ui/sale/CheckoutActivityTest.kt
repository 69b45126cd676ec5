/*
 * Exercises the checkout screen's cash path and its error prompt, against either the demo account
 * or an OwnerSession backend. Each test fills the cart through CartApi before building the
 * activity. Each then waits on the displayed amounts, because the screen fills its totals in after
 * creation. Results are read back either from the demo transaction helper or from the receipts the
 * session backend stored.
 */
package com.jalrorex.ui.sale

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.inputmethod.EditorInfo
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.helpers.TransactionTestDriveHelper
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import org.json.JSONObject
import com.jalrorex.ui.share.ReceiptOptionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The checkout screen's cash payment (retail): the next-dollar button on a $12.34 cart tenders $13, a cash sale of the
 * cart, then the receipt screen; a loyalty reward code the backend holds comes off the cart, and the paid sale carries it;
 * "sync now" on the error for an item deleted at the backend goes home with the cart emptied once the sync ends.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {

    @Test
    fun theNextDollarPaysTheCartInCash() {
        // The permissions the app requests are granted before any activity starts.
        grantRequestedPermissions()
        val koin = GlobalContext.get()
        assertTrue(koin.get<LoginApi>().setUpGlobalTestDrive())
        // The retail theme is set before the screen is built, so the screen starts with it.
        koin.get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.RETAIL)
        CartApi.destroyCart()
        // The second argument is passed as false as it stands. With $12.34 in the cart, the next
        // whole dollar is $13.00.
        CartApi.addAmountToCart(Money("12.34"), false)
        val activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()

        activity.binding.cashLayout.run {
            // The quick-cash amounts come from the cart's totals as they are worked out.
            waitUntil { nearestDollarButton.text.toString() == "13.00" }
            // Tendering $13.00 against $12.34 leaves $0.66 of change, but the sale still records
            // the cart's $12.34, as asserted below.
            nearestDollarButton.performClick()
            acceptCashPaymentButton.performClick()
        }

        // A cash sale goes on to the receipt screen (the change due), the screen the sale's navigation picks for cash.
        assertEquals(ReceiptOptionsActivity::class.java.name, activity.waitForNextScreen(300)?.component?.className)
        // The demo account's sales are read back through the helper rather than from a backend.
        val sale = TransactionTestDriveHelper(koin.get<GeneralApi>()).lastTransaction
        assertEquals(TransactionType.CASH, sale?.saleType)
        assertEquals(Money("12.34"), sale?.saleAmount)
    }

    @Test
    fun aHeldRewardCodeComesOffThePaidSale() {
        // The block edits the backend's state before login. It sets the user's theme, turns on a
        // loyalty program with a $1.00 minimum spend, and stores a dollar-type code SAVE5 worth
        // $5.00, keyed by this merchant.
        val session = OwnerSession {
            settings.getJSONObject("user_settings").put("theme", AppBusinessTheme.RETAIL.serverThemeId)
            settings.put("loyalty_vpc", JSONObject().put("enabled", true).put("minimum_spend", "1.00")
                .put("program_name", "Rewards").put("points_name", "Points"))
            rewardCodes[merchantId to "SAVE5"] = JSONObject().put("type", "dollar").put("amount", "5.00")
        }
        CartApi.destroyCart()
        // $20.00 is above the $1.00 minimum. Taking the $5.00 reward off it gives the $15.00
        // waited for below.
        CartApi.addAmountToCart(Money("20.00"), false)
        val activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()

        activity.binding.run {
            // The code is entered once the screen shows the cart's total, as a user sees it.
            waitUntil { cashLayout.exactAmountButton.text.toString() == "20.00" }
            loyaltyDiscountCodeWidget.loyaltyDiscountCode.setText("SAVE5")
            // IME_ACTION_DONE submits the code the way pressing Done on the keyboard would.
            loyaltyDiscountCodeWidget.loyaltyDiscountCode.onEditorAction(EditorInfo.IME_ACTION_DONE)
            waitUntil { cashLayout.exactAmountButton.text.toString() == "15.00" }
            // The exact-amount button now tenders the discounted $15.00.
            cashLayout.exactAmountButton.performClick()
            cashLayout.acceptCashPaymentButton.performClick()
        }

        // Results are gathered before session.stop(), and the assertions come after it. A failed
        // assertion therefore never leaves the backend running.
        val next = activity.waitForNextScreen(300)
        val receipt = session.backend.store.receipts.values.lastOrNull()
        session.stop()
        assertNotNull(next)
        // The single() call requires exactly one payment on the receipt. toPlainString gives text
        // without an exponent for the string compare.
        assertEquals("15.00", receipt!!.payments.single().amount.toPlainString())
        // The reward is carried in the receipt body's express_discounts array, as its first entry.
        val reward = receipt.body.getJSONArray("express_discounts").getJSONObject(0)
        assertEquals("SAVE5" to "5.00", reward.getString("reward_code") to reward.getString("amount"))
    }

    @Test
    fun syncNowForADeletedItemGoesHomeWithAnEmptyCart() {
        val session = OwnerSession()
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("20.00"), false)
        // The cart holds only a plain $20.00 amount; the deleted-item answer is raised directly,
        // not produced by a sale.
        val activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        // The sale's answer when an item in the cart was deleted at the backend.
        activity.showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.ENTITY_NOT_FOUND, null)
        // Idling runs the posted work that shows the prompt, so the latest dialog is that prompt.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The positive button starts the sync. Waiting for the next screen covers the sync running
        // to its end before home opens.
        val next = activity.waitForNextScreen(300)
        session.stop()
        assertNotNull(next)
        // The $20.00 amount added above is gone, so the sync emptied the cart.
        assertEquals(0, CartApi.getCartItems().size)
    }
}
