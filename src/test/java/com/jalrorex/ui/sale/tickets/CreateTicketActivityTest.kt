package com.jalrorex.ui.sale.tickets

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCreateTicketBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.ticketstabs.TicketsAndTabsApi
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.navigation.HomeActivity
import com.jalrorex.ui.sale.CheckoutActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Open tickets (retail): the cart saved as a named ticket (no card, no printing) empties the cart, goes
 * home and is listed with its total; a ticket tapped in the list is reopened into the home screen's
 * cart, and paying it in cash settles that ticket, which leaves the list.
 */
@RunWith(RobolectricTestRunner::class)
class CreateTicketActivityTest {

    private val session = OwnerSession()

    @After
    fun stopBackend() = session.stop()

    /** Saves a $[amount] cart as the ticket [name]; returns the screen that the saved ticket opens. */
    private fun saveTicket(name: String, amount: String): Intent? {
        // A retail merchant: the stand-in's settings (which later syncs bring back) and the app's copy.
        session.backend.store.settings.getJSONObject("user_settings").put("theme", AppBusinessTheme.RETAIL.serverThemeId)
        GlobalContext.get().get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.RETAIL)
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money(amount), false)
        // The screen is given extras, though empty.
        val create = Robolectric.buildActivity(CreateTicketActivity::class.java, Intent().putExtras(Bundle())).setup().get()
        // The form fragment attaches asynchronously; its view is needed before binding.
        waitUntil { create.supportFragmentManager.findFragmentByTag(CreateTicketActivity.FRAGMENT_TAG)?.view != null }
        val form = FragmentCreateTicketBinding.bind(create.supportFragmentManager.findFragmentByTag(CreateTicketActivity.FRAGMENT_TAG)!!.requireView())
        // Switched off so saving never tries to print.
        form.printTicketSwitch.isChecked = false
        form.ticketNameET.setText(name)
        form.createTicketButton.performClick()
        // Returns the screen started after saving, or null if none starts in time.
        return create.waitForNextScreen(100)
    }

    @Test
    fun aSavedTicketIsListed() {
        assertEquals(HomeActivity::class.java.name, saveTicket("Table 4", "12.34")?.component?.className)
        // Saving a ticket empties the cart.
        assertEquals(0, CartApi.getTotalItemCount())

        val list = Robolectric.buildActivity(TicketsListActivity::class.java).setup().get()
        val tickets = list.findViewById<ListView>(R.id.allTicketsRV)
        // Tickets load in the background; the adapter may be null or empty until then.
        waitUntil { (tickets.adapter?.count ?: 0) > 0 }
        val row = tickets.adapter.getView(0, null, tickets)
        assertEquals("Table 4", row.findViewById<TextView>(R.id.ticketHolderNameTV).text.toString())
        // The total shows in Money's own text form.
        assertEquals(Money("12.34").toString(), row.findViewById<TextView>(R.id.ticketTotalTV).text.toString())
    }

    @Test
    fun aTappedTicketReopensIntoTheCartAndPayingItClosesIt() {
        saveTicket("Table 4", "12.34")
        // The tickets list covers the home screen, which comes back once a ticket is tapped.
        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop()
        val home = homeScreen.get()
        val list = Robolectric.buildActivity(TicketsListActivity::class.java).setup().get()
        val tickets = list.findViewById<ListView>(R.id.allTicketsRV)
        waitUntil { (tickets.adapter?.count ?: 0) > 0 }
        tickets.adapter.getView(0, null, tickets).performClick()
        // Tapping a ticket closes the list.
        assertTrue(list.isFinishing)
        // Resuming the home screen is what loads the tapped ticket into its cart.
        homeScreen.restart().resume()
        assertEquals("Table 4", home.activeTicketReceipt?.ticketName)
        val sell = home.sellFragment!!.binding
        waitUntil { sell.cartTotalTextView.text.toString() == "\$12.34" }

        sell.chargeButtonText.performClick()
        var pay: Intent? = null
        // Other screens may start first, so the wait keeps taking started intents until checkout's
        // appears.
        waitUntil { pay = shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == CheckoutActivity::class.java.name }; pay != null }
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, pay).setup().get()
        checkout.binding.cashLayout.run {
            // For $12.34 due, the nearest-dollar button offers 13.00.
            waitUntil { nearestDollarButton.text.toString() == "13.00" }
            nearestDollarButton.performClick()
            acceptCashPaymentButton.performClick()
        }
        val ticket = session.backend.store.receipts.values.single()
        waitUntil { ticket.payments.isNotEmpty() }
        // $13.00 was tendered, but the payment recorded is the ticket's $12.34.
        assertEquals(Money("12.34"), Money(ticket.payments.single().amount.toPlainString()))
        val ticketsApi = GlobalContext.get().get<TicketsAndTabsApi>()
        // With no open tickets this call returns an empty string.
        assertEquals("", ticketsApi.getAllTickets(false))
        assertTrue(ticketsApi.getAllTickets().isEmpty())
    }
}
