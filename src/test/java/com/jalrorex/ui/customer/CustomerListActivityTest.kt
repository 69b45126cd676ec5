/*
 * Runs CustomerListActivity and CustomerSearchActivity under Robolectric against an OwnerSession
 * whose backend store is seeded with customers before the screen is built. Each test builds the
 * activity and lets backend calls finish with idleWhileCallsReturn. It then reads the outcome from
 * a CustomerListAdapter or from the toolbar title. The session is stopped after every test.
 */
package com.jalrorex.ui.customer

import com.jalrorex.ui.login.OwnerSession
import android.content.Intent
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.model.Customer
import com.jalrorex.util.list.CustomerListAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The customers screen, as the menu opens it (no extras), lists the merchant's customers from the backend; its search
 * finds them by typed name. Opened with the customers that matched a receipt, it asks for one of them.
 */
@RunWith(RobolectricTestRunner::class)
class CustomerListActivityTest {

    /**
     * JUnit 4 makes a new instance for each test, so every test gets its own session and backend
     * store.
     */
    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun theMerchantsCustomersAreListed() {
        // The customer is seeded before the activity is built, so the screen's first load already
        // finds it.
        session.backend.store.saveCustomer(null, JSONObject().put("first_name", "Ada").put("last_name", "Lovelace")
            .put("email_addresses", JSONArray().put("ada@example.com")))
        val intent = Intent(ApplicationProvider.getApplicationContext(), CustomerListActivity::class.java)
        val activity = Robolectric.buildActivity(CustomerListActivity::class.java, intent).setup().get()
        // The adapter is read only after the backend's answers have been applied.
        idleWhileCallsReturn()

        // The list's one row, as its adapter draws it.
        val list = activity.findViewById<RecyclerView>(R.id.customerList)
        val adapter = list.adapter as CustomerListAdapter
        assertEquals(1, adapter.itemCount)
        // Creating and binding a holder by hand gives position 0 as the adapter draws it, whether
        // or not the list has laid out children.
        val row = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Ada Lovelace", row.customerName.text.toString())
    }

    @Test
    fun aTypedNameFindsItsCustomer() {
        // Both customers share the last name, so only the first name can tell the search results
        // apart.
        for (name in listOf("Ada", "Grace")) session.backend.store.saveCustomer(null, JSONObject().put("first_name", name).put("last_name", "Byron"))
        val list = Robolectric.buildActivity(CustomerListActivity::class.java).setup().get()
        idleWhileCallsReturn(1)
        // The search action starts CustomerSearchActivity, which is picked up as the next started
        // activity.
        list.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_customer_search, 0)
        val search = Robolectric.buildActivity(CustomerSearchActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        idleWhileCallsReturn(1)

        val searchView = search.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch).actionView as SearchView
        // The query is lowercase, so finding "Grace" shows that the match ignores case; true
        // submits the query.
        searchView.setQuery("grace", true)
        idleWhileCallsReturn()

        val adapter = search.findViewById<RecyclerView>(R.id.customerSearchList).adapter as CustomerListAdapter
        // Ada is left out even though she has the same last name.
        assertEquals(listOf("Grace"), adapter.customers.map { it.firstName })
    }

    @Test
    fun matchedCustomersHandedInAreOfferedToChooseFrom() {
        // The customer is handed in through the extra and not seeded at the backend.
        val intent = Intent(ApplicationProvider.getApplicationContext(), CustomerListActivity::class.java)
            .putParcelableArrayListExtra(CustomerListActivity.MATCHED_CUSTOMER_LIST, arrayListOf(Customer("Ada", "Lovelace")))
        val activity = Robolectric.buildActivity(CustomerListActivity::class.java, intent).setup().get()
        idleWhileCallsReturn(1)

        assertEquals(activity.getString(R.string.select_customer), activity.findViewById<MaterialToolbar>(R.id.toolbar).title.toString())
    }
}
