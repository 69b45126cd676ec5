package com.jalrorex.ui.navigation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.sale.CheckoutActivity
import com.jalrorex.ui.sale.express.ExpressSaleActivity
import java.math.BigDecimal
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The screen the app opens after login: the sell screen, an amount handed in lands in the cart, a card swiped at
 * the reader pays the cart (or the amount typed on the express keypad), the express charge and create-ticket
 * buttons open checkout and the new ticket with the typed amount in the cart, and the left menu opens the app's screens.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private var session: OwnerSession? = null

    @After
    fun stop() {
        session?.stop()
    }

    @Test
    fun anAmountHandedInIsAddedToTheCart() {
        // The demo (test drive) account opens the sale screens without a server login.
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val intent = Intent(ApplicationProvider.getApplicationContext(), HomeActivity::class.java)
            .putExtra("amountDue", "$5.25")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertNotNull(activity.sellFragment)
        assertEquals(Money("$5.25"), CartApi.getSubtotal())
    }

    @Test
    fun aCardSwipedOnTheSellScreenPaysTheCart() {
        val backend = OwnerSession().also { session = it }.backend
        val intent = Intent(ApplicationProvider.getApplicationContext(), HomeActivity::class.java)
            .putExtra("amountDue", "$12.00")
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // The sell screen has no payment callback of its own: the screen itself takes the sale's result.
        val swiped = CreditCard("411111******1111", "TEST/CARD", "A1B2C3", "FFFF0001", "1", "1230", "", "", ReaderBrand.BBPOS)
        UniversalReaderFactory.getInstance().readerListener!!.onCardRead(CardReadResult.SWIPE_SUCCESS, swiped)
        waitUntil { backend.store.txns.isNotEmpty() }

        val sale = backend.store.txns.values.single()
        assertEquals("CC_SALE", sale.type)
        assertEquals(BigDecimal("12.00"), sale.amount)
    }

    @Test
    fun aCardSwipedOnTheExpressKeypadPaysTheTypedAmount() {
        val backend = OwnerSession().also { session = it }.backend
        CartApi.destroyCart()
        val express = Robolectric.buildActivity(ExpressSaleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        listOf(R.id.numberPadEight, R.id.numberPadDoubleZero).forEach { express.findViewById<View>(it).performClick() }

        // The typed amount is not yet in the cart when the card is swiped: the swipe adds it, then pays it.
        val swiped = CreditCard("411111******1111", "TEST/CARD", "A1B2C3", "FFFF0001", "1", "1230", "", "", ReaderBrand.BBPOS)
        UniversalReaderFactory.getInstance().readerListener!!.onCardRead(CardReadResult.SWIPE_SUCCESS, swiped)
        val checkout = express.waitForNextScreen(50)
        assertEquals(CheckoutActivity::class.java.name, checkout?.component?.className)
        Robolectric.buildActivity(CheckoutActivity::class.java, checkout).setup()
        waitUntil { backend.store.txns.isNotEmpty() }

        assertEquals(BigDecimal("8.00"), backend.store.txns.values.single().amount)
    }

    @Test
    fun theExpressChargeButtonOpensCheckoutWithTheTypedAmountInTheCart() {
        session = OwnerSession()
        CartApi.destroyCart()
        val express = Robolectric.buildActivity(ExpressSaleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        listOf(R.id.numberPadEight, R.id.numberPadDoubleZero).forEach { express.findViewById<View>(it).performClick() }

        express.findViewById<View>(R.id.saleHeader).performClick()
        var cartWhenCheckoutOpened: Money? = null
        waitUntil { shadowOf(express).nextStartedActivity?.also { cartWhenCheckoutOpened = CartApi.getSubtotal() } != null }

        assertEquals(Money("$8.00"), cartWhenCheckoutOpened)
    }

    @Test
    fun theExpressCreateTicketButtonOpensTheTicketWithTheTypedAmountInTheCart() {
        session = OwnerSession { settings.getJSONObject("merchant_settings").put("tickets_enabled", true) }
        CartApi.destroyCart()
        val express = Robolectric.buildActivity(ExpressSaleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        listOf(R.id.numberPadEight, R.id.numberPadDoubleZero).forEach { express.findViewById<View>(it).performClick() }

        express.findViewById<View>(R.id.createTicketButton).performClick()
        var cartWhenTicketOpened: Money? = null
        waitUntil { shadowOf(express).nextStartedActivity?.also { cartWhenTicketOpened = CartApi.getSubtotal() } != null }

        assertEquals(Money("$8.00"), cartWhenTicketOpened)
    }

    @Test
    fun theMenusCustomersRowOpensTheCustomers() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // The toolbar's menu button opens the drawer; its Customers row opens the customers screen.
        home.toolbar!!.children.filterIsInstance<ImageButton>().first().performClick()
        home.findViewById<View>(R.id.customersRow).performClick()

        assertEquals(CustomerListActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
    }
}
