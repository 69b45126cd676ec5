/*
 * Drives the semi-integration screen the way a pushed payment request opens it. The owner logs in
 * against the test's backend, and a PushNotification carrying an id, an amount and a type goes
 * into the intent under "pushMsg". The activity is then built from that intent. Both tests first
 * check that the pushed amount was loaded into the cart. One test keys in a card and expects a
 * card sale of that amount at the backend and an emptied cart. The other backs out and expects the
 * backend to list the request's id as cancelled.
 */
package com.jalrorex.ui.semiintegration

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import backend.BackendStandIn
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.data.push.PushNotification
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A payment another point of sale asks for by push: the pushed amount is charged to a keyed card at the backend, or the request is withdrawn when the screen is closed. */
@RunWith(RobolectricTestRunner::class)
class SemiIntegrationActivityTest {

    private val backend = BackendStandIn("owner@example.com", "secret").start().apply { pointAppHere() }

    @After
    fun stop() = backend.stop()

    /** The owner logged in, and the screen a push of [type] asking for [amount] opens. */
    private fun openPushedRequest(pushId: String, amount: String, type: String): SemiIntegrationActivity {
        grantRequestedPermissions()
        val loginApi = GlobalContext.get().get<LoginApi>()
        // Login must use the credentials the backend was created with; single() then requires
        // exactly one merchant account, and otherwise throws.
        loginApi.logInUserAccount("owner@example.com", "secret", null, null, false)
        loginApi.logInMerchantAccount(loginApi.getMerchantAccounts().single())

        // Only the id, amount and type are set; the id is what the second test expects back as the
        // cancelled request.
        val push = PushNotification(pushId, null, null, null, amount, type, false, null)
        val intent = Intent(ApplicationProvider.getApplicationContext(), SemiIntegrationActivity::class.java).putExtra("pushMsg", push)
        return Robolectric.buildActivity(SemiIntegrationActivity::class.java, intent).setup().get()
    }

    @Test
    fun thePushedAmountIsChargedToAKeyedCard() {
        val activity = openPushedRequest("push-1", "12.34", "payment_request")
        assertEquals(Money("12.34"), CartApi.getTotal())
        // The title is charge_label formatted with the amount, so the pushed "12.34" shows as
        // "$12.34".
        assertEquals(activity.getString(R.string.charge_label, "$12.34"), activity.binding.toolbar.title.toString())

        activity.binding.manualCardLayout.run {
            editTextCardNumber.setText("4111111111111111")
            editTextExpirationDate.setText("1230")
            editTextCVV.setText("123")
            editTextZipCode.setText("62701")
            // The assert stops the test before the click if the filled form still leaves charging
            // off.
            assertTrue(buttonCharge.isEnabled)
            buttonCharge.performClick()
        }
        // The approval shows for five seconds, then the screen moves on.
        assertNotNull(activity.waitForNextScreen(300))
        assertTrue(activity.isFinishing)
        // single() requires exactly one transaction at the backend; last4 "1111" is the last four
        // digits of the typed number.
        val sale = backend.store.txns.values.single()
        assertEquals("CC_SALE", sale.type)
        assertEquals(BigDecimal("12.34"), sale.amount)
        assertEquals("1111", sale.last4)
        // The cart is emptied after the charge, so a following sale starts from zero.
        assertTrue(CartApi.getTotal().isEqualToZero())
    }

    @Test
    fun closingThePushedRequestCancelsItAtTheBackend() {
        // The type "vt" differs from the first test's "payment_request"; either way the pushed
        // amount lands in the cart.
        val activity = openPushedRequest("push-2", "61.00", "vt")
        assertEquals(Money("61.00"), CartApi.getTotal())

        // Back goes through the dispatcher, as the system back key does, and that alone must
        // withdraw the request.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // The backend lists cancelled requests by push id: exactly this one, and only once.
        assertEquals(listOf("push-2"), backend.store.cancelledPaymentRequests)
        assertTrue(CartApi.getTotal().isEqualToZero())
    }
}
