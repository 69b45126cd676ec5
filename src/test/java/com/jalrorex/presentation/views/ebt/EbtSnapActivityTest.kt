/*
 * Runs EbtSnapActivity under Robolectric after LoginApi's setUpGlobalTestDrive, with no card
 * reader set up. The first test checks the reader prompt, switches to balance inquiry, keys a card
 * number and expiry, and presses the action button. It then polls the newest dialog's view tree
 * for the try-again text. The second test sets a 10% tax, puts 10.00 in the cart, and compares the
 * total while the screen is open with the total after leaving it.
 */
package com.jalrorex.presentation.views.ebt

import com.jalrorex.ui.login.texts
import android.os.Looper
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.Money
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.ui.login.waitUntil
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
import org.robolectric.shadows.ShadowDialog

/** The EBT screen with no card reader (none set up: no Bluetooth permission): it asks to connect one, and a keyed balance inquiry is refused with "try again". */
@RunWith(RobolectricTestRunner::class)
class EbtSnapActivityTest {


    @Test
    fun aKeyedBalanceInquiryWithNoReaderAsksToTryAgain() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(EbtSnapActivity::class.java).setup().get()
        // Lets the work the screen posts during its first second run before the reader status text
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(activity.getString(R.string.connect_card_reader),
            activity.binding.readerInstructionView.statusTextView.text.toString())

        activity.binding.run {
            balanceInquiryRB.performClick()
            // Choosing balance inquiry relabels the action button, and that label is checked
            // before the card is keyed.
            assertEquals(activity.getString(R.string.ebt_balance_inquiry), acceptEbtPayBTN.text.toString())
            manualKeyCardLayout.enterCardManuallyTV.performClick()
            manualKeyCardLayout.editTextCardNumber.setText("5077081234567890")
            manualKeyCardLayout.editTextExpirationDate.setText("1230")
            acceptEbtPayBTN.performClick()
        }
        val tryAgain = activity.getString(R.string.error_try_again)
        // The dialog may appear only after the button's work finishes, so its texts are polled.
        // The safe-call chain yields false while there is no dialog or window yet.
        waitUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.let { tryAgain in texts(it) } == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(tryAgain in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun leavingTheScreenPutsTheTaxBackOnTheCart() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        GlobalContext.get().get<SettingsApi>().setTaxPercent(BigDecimal("10"))
        CartApi.clearCart()
        // With 10% tax, 10.00 becomes 11.00, which is the total expected after leaving. While the
        // screen is open the total stays 10.00, so the tax is off the cart there.
        CartApi.addAmountToCart(Money("10.00"), true)
        val activity = Robolectric.buildActivity(EbtSnapActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Money("10.00"), CartApi.getTotal())

        // Going back through the dispatcher runs the activity's registered back callbacks, not
        // just finish().
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Money("11.00"), CartApi.getTotal())
    }
}
