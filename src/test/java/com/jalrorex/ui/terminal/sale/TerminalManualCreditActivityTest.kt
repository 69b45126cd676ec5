/*
 * Each test fills the cart, charges a typed-in card through chargeAKeyedCard against the session's
 * backend, and checks what the backend recorded. Without tipping settings, the tip is passed in up
 * front, the card sale carries amount and tip separately, and the receipt screen opens. With
 * tipping and signature required, the keyed charge leads to TerminalTipsSignActivity instead.
 * There, picking the 20% preset and drawing a stroke enables continue, and the backend must then
 * hold a pre-auth completion with that tip.
 */
package com.jalrorex.ui.terminal.sale

import com.jalrorex.ui.terminal.receipt.TerminalReceiptOptionsActivity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The terminal's keyed-card screen: a card typed in pays the cart with the tip chosen before, a card sale at the
 * backend; with tipping on, the tip and signature screen follows and completes the pre-auth with the tip.
 */
@RunWith(RobolectricTestRunner::class)
class TerminalManualCreditActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun aKeyedCardPaysTheCartAndTheTip() {
        // The cart is cleared first, so the sale amount is exactly the 10.00 added next.
        CartApi.clearCart()
        CartApi.addAmountToCart(Money("10.00"), false)
        // The $1.50 tip travels in the intent, so it must come back at the backend as the sale's
        // tip, not as part of its amount.
        val activity = chargeAKeyedCard(Money("1.50"))
        // Entry here is keyed: the reader's events go to this screen's listener, which ignores them.
        assertEquals(UniversalReaderFactory.getInstance().readerListener, activity.getReaderListener())

        assertEquals(TerminalReceiptOptionsActivity::class.java.name, activity.waitForNextScreen(300)?.component?.className)
        val sale = session.backend.store.txns.values.single()
        assertEquals("CC_SALE", sale.type)
        assertEquals("1111", sale.last4)
        // Amount and tip stay apart: 10.00 and 1.50, not 11.50.
        assertEquals(BigDecimal("10.00"), sale.amount)
        assertEquals(BigDecimal("1.50"), sale.tip)
    }

    @Test
    fun withTippingOnTheTipAndSignatureCompleteThePreAuth() {
        // Tipping and required signature together send the charge to the tip and signature screen;
        // the first preset becomes 20 percent.
        GlobalContext.get().get<SettingsApi>().run {
            setTipEnabled(true)
            setSignatureRequiredEnabled(true)
            setTipPreset1(BigDecimal(20))
            setTipPreset1Type(TipPresetType.TYPE_PERCENT)
        }
        CartApi.clearCart()
        CartApi.addAmountToCart(Money("23.45"), false)
        // No tip is passed this time; it is picked on the next screen.
        val toTip = chargeAKeyedCard().waitForNextScreen(300)
        assertEquals(TerminalTipsSignActivity::class.java.name, toTip?.component?.className)

        val tip = Robolectric.buildActivity(TerminalTipsSignActivity::class.java, toTip).setup().get()
        // Waiting for the label "20%" confirms that the preset set above reached this screen
        // before it is tapped.
        waitUntil { tip.findViewById<TextView>(R.id.tipOne).text.toString() == "20%" }
        tip.findViewById<View>(R.id.tipOneLayout).performClick()
        val pad = tip.findViewById<View>(R.id.signaturePaint)
        // The three events share one down and event time; x moves from 10 to 120 at a fixed y of
        // 40, and continue is then awaited rather than assumed enabled.
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 120f)
            .forEach { (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 40f, 0)) }
        tip.findViewById<View>(R.id.continueButton).let { continueButton ->
            waitUntil { continueButton.isEnabled }
            continueButton.performClick()
        }

        assertEquals(TerminalReceiptOptionsActivity::class.java.name, tip.waitForNextScreen(300)?.component?.className)
        // single with a predicate picks the one PREAUTH_COMPLETE, so other transactions, such as
        // the pre-auth itself, may exist.
        val completed = session.backend.store.txns.values.single { it.type == "PREAUTH_COMPLETE" }
        assertEquals(BigDecimal("23.45"), completed.amount)
        // 20% of 23.45 is exactly 4.69; the completion keeps the base amount and carries the tip
        // on its own.
        assertEquals(BigDecimal("4.69"), completed.tip)
        assertNotNull(completed.signatureId)
    }
}
