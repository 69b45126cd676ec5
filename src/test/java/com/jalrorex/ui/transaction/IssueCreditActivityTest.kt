/*
 * Drives the issue-credit screen under Robolectric with a card typed in and the issue button
 * clicked, then checks two results: the next screen is the receipt options screen, and the backend
 * store holds exactly one transaction, a CC_REFUND with the typed amount and the card's last four
 * digits.
 */
package com.jalrorex.ui.transaction

import android.view.ViewGroup
import ban.card.payanywhere.databinding.ActivityIssueCreditBinding
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.terminal.receipt.TerminalReceiptOptionsActivity
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Issue credit: an amount credited to a card typed in is a card refund at the backend, then the receipt screen. */
@RunWith(RobolectricTestRunner::class)
class IssueCreditActivityTest {

    private val session = OwnerSession()

    /**
     * Runs after every test to end the session opened by the field above.
     */
    @After
    fun stop() = session.stop()

    @Test
    fun aKeyedCreditIsRefundedToTheCard() {
        val credit = Robolectric.buildActivity(IssueCreditActivity::class.java).setup().get()
        // The screen's root view, the first child of the content frame, is bound to the generated
        // binding so its fields can be filled.
        ActivityIssueCreditBinding.bind(credit.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            // The amount is typed as bare digits; the check below expects 1234 back as 12.34, so
            // the field reads its digits as cents.
            amountTextView.setText("1234")
            cardNumber.setText("4111111111111111")
            expirationDate.setText("1230")
            CVV.setText("123")
            zipCode.setText("62701")
            issueCreditButton.performClick()
        }

        assertEquals(TerminalReceiptOptionsActivity::class.java.name, credit.waitForNextScreen(300)?.component?.className)
        // single() fails unless the click left exactly one transaction in the store.
        val refund = session.backend.store.txns.values.single()
        assertEquals("CC_REFUND", refund.type)
        assertEquals(BigDecimal("12.34"), refund.amount)
        assertEquals("1111", refund.last4)
    }
}
