package com.jalrorex.ui.customer

import com.jalrorex.ui.login.OwnerSession
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.util.list.CustomerListAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The customers screen, as the menu opens it (no extras), lists the merchant's customers from the backend. */
@RunWith(RobolectricTestRunner::class)
class CustomerListActivityTest {

    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun theMerchantsCustomersAreListed() {
        session.backend.store.saveCustomer(null, JSONObject().put("first_name", "Ada").put("last_name", "Lovelace")
            .put("email_addresses", JSONArray().put("ada@example.com")))
        val intent = Intent(ApplicationProvider.getApplicationContext(), CustomerListActivity::class.java)
        val activity = Robolectric.buildActivity(CustomerListActivity::class.java, intent).setup().get()
        idleWhileCallsReturn()

        // The list's one row, as its adapter draws it.
        val list = activity.findViewById<RecyclerView>(R.id.customerList)
        val adapter = list.adapter as CustomerListAdapter
        assertEquals(1, adapter.itemCount)
        val row = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Ada Lovelace", row.customerName.text.toString())
    }
}
