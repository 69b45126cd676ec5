package com.jalrorex.ui.sale.tickets

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCreateTicketBinding
import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Open tickets: the cart saved as a named ticket (no card, no printing) is listed by the tickets screen with its total. */
@RunWith(RobolectricTestRunner::class)
class CreateTicketActivityTest {

    private val session = OwnerSession()

    @After
    fun stopBackend() = session.stop()

    @Test
    fun aSavedTicketIsListed() {
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("12.34"), false)
        val create = Robolectric.buildActivity(CreateTicketActivity::class.java, Intent().putExtras(Bundle())).setup().get()
        waitUntil { create.supportFragmentManager.findFragmentByTag(CreateTicketActivity.FRAGMENT_TAG)?.view != null }
        val form = FragmentCreateTicketBinding.bind(create.supportFragmentManager.findFragmentByTag(CreateTicketActivity.FRAGMENT_TAG)!!.requireView())
        form.printTicketSwitch.isChecked = false
        form.ticketNameET.setText("Table 4")
        form.createTicketButton.performClick()
        waitUntil { session.backend.store.receipts.isNotEmpty() }

        val list = Robolectric.buildActivity(TicketsListActivity::class.java).setup().get()
        val tickets = list.findViewById<ListView>(R.id.allTicketsRV)
        waitUntil { (tickets.adapter?.count ?: 0) > 0 }
        val row = tickets.adapter.getView(0, null, tickets)
        assertEquals("Table 4", row.findViewById<TextView>(R.id.ticketHolderNameTV).text.toString())
        assertEquals(Money("12.34").toString(), row.findViewById<TextView>(R.id.ticketTotalTV).text.toString())
    }
}
