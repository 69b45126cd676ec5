package com.jalrorex.presentation.views.terminal.sale.giftcard

import com.jalrorex.ui.login.texts
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.SettingsApi
import com.jalrorex.data.common.TransactionAmountDataModel
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Keyed gift card sale: the screen shows the amount with tip, charges once a card number of the
 * merchant's gift card type is keyed, posts the sale to the backend's transactions and shows the
 * backend's answer (the stand-in has no gift card sales, so its refusal).
 */
@RunWith(RobolectricTestRunner::class)
class ManualGiftCardActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()


    @Test
    fun aKeyedGiftCardIsChargedAndTheBackendsAnswerShown() {
        GlobalContext.get().get<SettingsApi>().dbSettings.setGiftCardType(GiftCardType.TCC)
        val amounts = TransactionAmountDataModel(BigDecimal("10.00"), BigDecimal("10.00"), BigDecimal("12.00"), tipAmount = BigDecimal("2.00"))
        val intent = Intent(ApplicationProvider.getApplicationContext(), ManualGiftCardActivity::class.java)
            .putExtra(ManualGiftCardActivity.EXTRA_MODE, GiftCardMode.ACCEPT)
            .putExtra(ManualGiftCardActivity.EXTRA_TRANSACTION_AMOUNTS, amounts)
        val activity = Robolectric.buildActivity(ManualGiftCardActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.binding.run {
            assertEquals("$12.00", dueAmount.text.toString())
            assertEquals(activity.getString(R.string.charge_gift_card), chargeCreditCard.text.toString())
            assertFalse(chargeCreditCard.isEnabled)
            editTextCardNumber.setText("60356700000000009")
            waitUntil(10) { chargeCreditCard.isEnabled }
            assertTrue(chargeCreditCard.isEnabled)
            chargeCreditCard.performClick()
        }
        fun shown() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) }.orEmpty()
        waitUntil { shown().any { "/transactions" in it } }
        assertTrue(shown().toString(), shown().any { it.contains("POST /accounts/${session.backend.store.merchantId}/transactions") })
    }
}
