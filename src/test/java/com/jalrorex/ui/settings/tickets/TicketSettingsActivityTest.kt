package com.jalrorex.ui.settings.tickets

import android.os.Looper
import android.view.View
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ticket settings: switching tickets on stores the setting and shows the ticket identifier sets. */
@RunWith(RobolectricTestRunner::class)
class TicketSettingsActivityTest {

    @Test
    fun switchingTicketsOnIsStored() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val settings = GlobalContext.get().get<SettingsApi>()
        assertFalse(settings.ticketsEnabled)
        val activity = Robolectric.buildActivity(TicketSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.enableTicketsSwitch).performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        assertTrue(settings.ticketsEnabled)
        assertTrue(activity.findViewById<View>(R.id.identifiers_container).isShown)
    }
}
