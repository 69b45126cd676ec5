package com.jalrorex.transaction

import backend.m
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.api.CartApi
import com.jalrorex.api.HttpHelper2
import com.jalrorex.api.Vault
import com.jalrorex.data.di.dataModule
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.Verb
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.AdjustTipsRowBinding
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.navigation.HomeActivity
import com.jalrorex.ui.terminal.sale.chargeAKeyedCard
import com.jalrorex.ui.transaction.listSummary.TransactionListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With tips on and tip and sign on paper, the menu's adjust-tips tab lists the card sales still missing a tip, saves the tips typed on them, and lists a sale made after it went empty. */
@RunWith(RobolectricTestRunner::class)
class AdjustTipsTest {

    private val session = OwnerSession {
        settings.getJSONObject("user_settings").put("is_tip_enabled", true)
        settings.getJSONObject("merchant_settings").put("paper_signature_enabled", true)
    }

    @After
    fun stop() = session.stop()

    /** A keyed card sale of [amount] for a cart of that amount, through to the next screen. */
    private fun sellOnACard(amount: String) {
        CartApi.clearCart()
        CartApi.addAmountToCart(Money(amount), false)
        checkNotNull(chargeAKeyedCard().waitForNextScreen(300))
    }

    @Test
    fun theTipsTypedOnTheCardSalesAreSaved() {
        listOf("12.40", "33.05").forEach(::sellOnACard)

        // The menu's adjust-tips row opens the transactions screen at its adjust-tips tab.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.toolbar!!.children.filterIsInstance<ImageButton>().first().performClick()
        home.findViewById<TextView>(ban.card.payanywhere.R.id.adjustTipsRow).performClick()
        val screen = Robolectric.buildActivity(TransactionListActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val activity = screen.get()
        waitUntil { activity.supportFragmentManager.fragments.any { it is OpenTransactionsListFragment } }
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<OpenTransactionsListFragment>().single().requireView()
        val rows = tab.findViewById<RecyclerView>(R.id.adjustTipsTransRV)
        waitUntil { rows.childCount == 2 }
        val row = { total: String -> rows.children.map { AdjustTipsRowBinding.bind(it) }.single { it.totalTV.text.toString() == total } }
        // The field reads its digits as cents: 200 is 2.00.
        for ((total, tip) in listOf("12.40" to "200", "33.05" to "375")) row(total).etTipAmount.run { assertTrue(isEnabled); setText(tip) }
        tab.findViewById<TextView>(R.id.btnSaveAllTips).performClick()

        waitUntil { session.backend.store.txns.values.count { it.type == "PREAUTH_COMPLETE" } == 2 }
        val tips = session.backend.store.txns.values.filter { it.type == "PREAUTH_COMPLETE" }.associate { it.amount.m() to it.tip.m() }
        assertEquals(mapOf("12.40" to "2.00", "33.05" to "3.75"), tips)
        val empty = tab.findViewById<TextView>(R.id.emptyContentTextShort)
        waitUntil { empty.isShown }
        assertEquals(activity.getString(R.string.no_transactions), empty.text.toString())

        // Left for another card sale and back, the emptied tab lists that sale.
        screen.pause().stop()
        sellOnACard("8.20")
        waitUntil { session.backend.store.run { txns.values.count { takesTip(it) } } == 1 }
        screen.restart().start().resume()
        waitUntil { rows.childCount == 1 }
        assertTrue(rows.isShown)
    }

    @Test
    fun theTipsUploadWaitsFiveMinutesForTheBackend() {
        val koin = GlobalContext.get()
        val waits = mutableListOf<Int>()
        koin.declare(koin.get<OkHttpClient>().newBuilder().addInterceptor {
            if (it.request().url.encodedPath.endsWith("/credit-card-sales/tips")) waits += it.readTimeoutMillis()
            it.proceed(it.request())
        }.build())
        try {
            HttpHelper2().send(Vault.getPAApiForProxyUri() + Vault.getCreditCardBatchTipUrl(), Verb.Post, "{\"transactions\":[]}", false)
        } finally {
            // The app's own client again, so that it is let go with this test's Koin.
            koin.loadModules(listOf(dataModule))
        }
        assertEquals(listOf(300_000), waits)
    }
}
