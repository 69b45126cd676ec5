package com.jalrorex.ui.terminal.sale

import com.jalrorex.ui.terminal.receipt.TerminalReceiptOptionsActivity
import android.content.Intent
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.databinding.ActivityTerminalManualCcBinding
import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The terminal's keyed-card screen: a card typed in pays the cart with the tip chosen before, a card sale at the backend. */
@RunWith(RobolectricTestRunner::class)
class TerminalManualCreditActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun aKeyedCardPaysTheCartAndTheTip() {
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("10.00"), false)
        val intent = Intent(ApplicationProvider.getApplicationContext(), TerminalManualCreditActivity::class.java)
            .putExtra("tipsAmount", Money("1.50"))
        val activity = Robolectric.buildActivity(TerminalManualCreditActivity::class.java, intent).setup().get()
        ActivityTerminalManualCcBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            editTextCardNumber.setText("4111111111111111")
            editTextExpirationDate.setText("1230")
            editTextCVV.setText("123")
            editTextZipCode.setText("62701")
            chargeCreditCard.performClick()
        }

        assertEquals(TerminalReceiptOptionsActivity::class.java.name, activity.waitForNextScreen(300)?.component?.className)
        val sale = session.backend.store.txns.values.single()
        assertEquals("CC_SALE", sale.type)
        assertEquals("1111", sale.last4)
        assertEquals(BigDecimal("10.00"), sale.amount)
        assertEquals(BigDecimal("1.50"), sale.tip)
    }
}

