package com.jalrorex.ui.settings.tickets

import android.view.View
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The ticket settings: switching tickets on reaches the backend, shows the ticket identifier sets and stays on after a settings sync. */
@RunWith(RobolectricTestRunner::class)
class TicketSettingsActivityTest {

    private val session = OwnerSession()

    @After
    fun stopBackend() = session.stop()

    @Test
    fun ticketsSwitchedOnStayOn() {
        val settings = GlobalContext.get().get<SettingsApi>()
        // Tickets start off, so a true value later comes from the switch.
        assertFalse(settings.ticketsEnabled)
        val activity = Robolectric.buildActivity(TicketSettingsActivity::class.java).setup().get()
        // The switch takes taps once the identifier sets have loaded and the screen is set up.
        waitUntil { activity.viewBinding.toolbar.navigationIcon != null }
        // Turning tickets on shows the identifier sets.
        activity.findViewById<View>(R.id.enableTicketsSwitch).performClick()
        val identifierSets = activity.findViewById<View>(R.id.identifiers_container)
        waitUntil { identifierSets.isShown }

        assertTrue(session.backend.store.settings.getJSONObject("merchant_settings").getBoolean("tickets_enabled"))
        // A fresh settings load from the backend must keep tickets on, not just the app's local
        // copy.
        assertEquals(SettingsResponse.OK, runBlocking { settings.loadSettings(GlobalContext.get().get<LoginApi>()) })
        assertTrue(settings.ticketsEnabled)
    }
}
