/*
 * Each test starts a BackendStandIn for the owner account and logs in the user and the merchant
 * through LoginApi. It seeds a kitchen display, either as a stored row or as a discovery result.
 * It then opens KitchenDisplayActivity and polls with idleUntil for rows to appear. Rows are read
 * through the item view binding, and the first test also walks the options popup.
 */
package com.jalrorex.kds.displayselect

import android.os.Looper
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.j256.ormlite.dao.Dao
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.kds.discovery.KitchenDisplayDiscovery
import com.jalrorex.kds.R
import com.jalrorex.kds.databinding.KitchenDisplayItemBinding
import com.jalrorex.kds.model.KitchenDisplay
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The kitchen displays screen lists the merchant's displays; choosing one for all categories is sent to the backend and
 * asks for a sync. A display only found on the network is listed as not chosen.
 */
@RunWith(RobolectricTestRunner::class)
class KitchenDisplayActivityTest {

    private val backend = BackendStandIn("owner@example.com", "secret").start().apply { pointAppHere() }

    @After
    fun stop() = backend.stop()

    /** Runs the main looper while the screen's background work goes on, until [done] (at most about 3 s). */
    private fun idleUntil(done: () -> Boolean) {
        // Each round runs 100 ms of main-looper time and then sleeps 30 ms of real time so
        // background threads can progress. If done never holds, it returns without failing, and
        // the assertions after it decide.
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
    }

    @Test
    fun aDisplayChosenForAllCategoriesIsSentAndASyncAskedFor() {
        val loginApi = GlobalContext.get().get<LoginApi>()
        loginApi.logInUserAccount("owner@example.com", "secret", null, null, false)
        loginApi.logInMerchantAccount(loginApi.getMerchantAccounts().single())
        // A display stored locally with id KDS0001 and name Grill, which the first row must show.
        GlobalContext.get().get<Dao<KitchenDisplay, Long>>().create(KitchenDisplay("kds", "1.0", "127.0.0.1", "KDS0001", "Grill"))

        val activity = Robolectric.buildActivity(KitchenDisplayActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.kitchenDisplayList)
        idleUntil { list.childCount > 0 }
        // The row at adapter position 0; the !! fails the test if no holder is bound there.
        val row = KitchenDisplayItemBinding.bind(list.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals("Grill", row.name.text.toString())
        assertEquals("KDS0001", row.displayId.text.toString())

        row.optionsMenu.performClick()
        // The options menu opens as a popup window whose content is the list of choices.
        val menu = shadowOf(activity.application).latestPopupWindow.contentView as ListView
        assertEquals("All categories", menu.adapter.getItem(0).toString())
        // Picks the first choice, All categories.
        menu.performItemClick(null, 0, 0)
        // The upload runs in the background; the screen closes when it is done.
        idleUntil { activity.isFinishing }

        assertEquals(true, backend.store.kdsAllCategories["KDS0001"])
        assertTrue(activity.isFinishing)
        // The activity's result tells its caller that a sync is needed.
        assertEquals(KitchenDisplaySelectFragment.SYNC_REQUIRED, shadowOf(activity).resultCode)
    }

    @Test
    fun aDisplayOnlyFoundOnTheNetworkIsListedAsNotChosen() {
        val loginApi = GlobalContext.get().get<LoginApi>()
        loginApi.logInUserAccount("owner@example.com", "secret", null, null, false)
        loginApi.logInMerchantAccount(loginApi.getMerchantAccounts().single())
        // KDS is switched on before the discovery result is emitted and the screen opens.
        GlobalContext.get().get<SettingsApi>().setKdsEnabled(true)
        // KDS0002 is only emitted by discovery and is not stored in the database.
        GlobalContext.get().get<KitchenDisplayDiscovery>().displaySharedFlow.tryEmit(listOf(KitchenDisplay("kds", "1.0", "127.0.0.1", "KDS0002", "Expo")))

        val activity = Robolectric.buildActivity(KitchenDisplayActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.kitchenDisplayList)
        idleUntil { list.childCount > 0 }
        val row = KitchenDisplayItemBinding.bind(list.getChildAt(0))

        assertEquals("Expo", row.name.text.toString())
        assertFalse(row.selected.isShown)
        // The adapter's selection is empty as well as the mark being hidden.
        assertEquals(emptyList<KitchenDisplay>(), (list.adapter as KitchenDisplayAdapter).selectedDisplays())
    }
}
