/*
 * Runs a whole Citi pay sale against the session's backend. The test seeds a card account and
 * turns Citi pay on. It keys $25.00 on the terminal home's number pad and opens the Citi screen.
 * There it picks the second of three plans, looks up the account by last four digits and phone,
 * and confirms the dialog that names the holder. It then checks the receipt options screen, the
 * one stored transaction, and the account's balance. Each screen is built by hand from the intent
 * the screen before it started.
 */
package com.jalrorex.ui.sale.citi

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.CitiCardAccount
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityCitiBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.terminal.receipt.TerminalReceiptOptionsActivity
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** With Citi pay on, a $25.00 sale on an offered plan, paid by the account looked up, is approved. */
@RunWith(RobolectricTestRunner::class)
class CitiPayActivityTest {

    /**
     * Created with the test instance, so its backend exists before the account is added to the
     * store.
     */
    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun aCitiSaleOnAPlanIsApproved() {
        // The lookup below types this account's last four "1234" and phone "5555550123", so those
        // values must stay in step with these fields.
        val account = CitiCardAccount("6011000990139424", "Ann", "Lee", "1234", "5555550123", BigDecimal("500.00"))
        session.backend.store.citiAccounts += account
        // Set before the home screen is built, so the screen starts with Citi pay on.
        GlobalContext.get().get<SettingsApi>().setCitiPayEnabled(true)
        CartApi.destroyCart()
        // Amounts shift in from the right as cents: 2 gives $0.02, 5 gives $0.25, 0 gives $2.50,
        // and the last 0 gives $25.00.
        val home = Robolectric.buildActivity(TerminalHomeActivity::class.java).setup().get()
        // Each key is pressed once the amount shows the one before, as a user watches it grow.
        listOf(R.id.numberPadTwo to "$0.02", R.id.numberPadFive to "$0.25", R.id.numberPadZero to "$2.50", R.id.numberPadZero to "$25.00")
            .forEach { (key, shown) ->
                home.findViewById<View>(key).performClick()
                // Waiting for each shown amount keeps a key press from landing before the previous
                // one has been counted.
                waitUntil { home.findViewById<TextView>(R.id.totalDueTextView).text.toString() == shown }
            }
        home.findViewById<View>(R.id.citi_pay_view).performClick()

        val citi = Robolectric.buildActivity(CitiPayActivity::class.java, home.waitForNextScreen(30)).setup().get()
        // Binds the generated view class to the activity's root view, for typed access to its
        // fields.
        ActivityCitiBinding.bind(citi.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            // The plan rows fill in after the screen opens. Waiting for three rows keeps the
            // index-1 click from missing.
            waitUntil { plansLV.childCount == 3 }
            plansLV.getChildAt(1).performClick()
            accountLookupTV.performClick()
            last4ET.setText("1234")
            phoneET.setText("5555550123")
            findAccountTV.performClick()
        }
        // The holder's first and last names appear in the found-account dialog. The ?. chain is
        // false while no dialog has shown yet.
        waitUntil { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.message?.contains("Ann Lee") == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals(TerminalReceiptOptionsActivity::class.java.name, citi.waitForNextScreen(300)?.component?.className)
        // single() also checks that exactly one transaction was stored.
        val sale = session.backend.store.txns.values.single()
        assertEquals("CITI", sale.network)
        assertEquals(BigDecimal("25.00"), sale.amount)
        // Read from the same account object the store was given, so the sale's effect on it is
        // seen without a new lookup.
        assertEquals(BigDecimal("25.00"), account.balance)
    }
}
