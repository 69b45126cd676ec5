/*
 * Drives the membership profile screen against the session's backend. Each test either seeds one
 * membership record or seeds none, then launches the activity with the membership API and a member
 * code in its intent. It waits for the lookup to settle and then reads the screen: the name and
 * email views, or the finishing state and the window's texts.
 */
package com.jalrorex.ui.membership.profile

import com.jalrorex.ui.login.OwnerSession
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.membership.interfaces.IMembershipApi
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.ui.customer.idleWhileCallsReturn
import com.jalrorex.ui.login.texts
import com.jalrorex.ui.login.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The membership profile screen, opened as the cart opens it for a scanned member code, shows the member the backend
 * knows; for a code it does not know, it says so and closes.
 */
@RunWith(RobolectricTestRunner::class)
class MembershipProfileActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own session and backend
     * store.
     */
    private val session = OwnerSession()

    /**
     * Runs after every test, pass or fail, so no session outlives its test.
     */
    @After
    fun stop() = session.stop()

    /**
     * The membership API is fetched from AppRunningModeScope when this runs, after the session
     * field is set up. setup() takes the activity through create, start and resume, so the lookup
     * starts before this returns.
     */
    private fun open(memberCode: String): MembershipProfileActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MembershipProfileActivity::class.java)
            .putExtra(MembershipProfileActivity.EXTRA_MEMBERSHIP_API, AppRunningModeScope.get(IMembershipApi::class.java))
            .putExtra(MembershipProfileActivity.EXTRA_MEMBERSHIP_PROFILE_ID, memberCode)
        return Robolectric.buildActivity(MembershipProfileActivity::class.java, intent).setup().get()
    }

    @Test
    fun theScannedMemberIsShown() {
        // Memberships are keyed by the merchant's nabPk paired with the code. A record stored
        // under any other merchant key is missed by the lookup. The !! throws if the session has
        // not logged a merchant in.
        val merchant = GlobalContext.get().get<LoginApi>().loggedInMerchant!!.nabPk
        session.backend.store.memberships[merchant to "M-1001"] = JSONObject().put("id", "M-1001")
            .put("customer", JSONObject().put("first_name", "Ada").put("last_name", "Lovelace").put("email", "ada@example.com"))
        val activity = open("M-1001")
        // Lets the lookup's calls come back before the views are read.
        idleWhileCallsReturn()

        // First and last name are joined by one space: "Ada" and "Lovelace" give "Ada Lovelace".
        assertEquals("Ada Lovelace", activity.findViewById<TextView>(R.id.nameTextView).text.toString())
        assertEquals("ada@example.com", activity.findViewById<TextView>(R.id.emailTextView).text.toString())
    }

    @Test
    fun anUnknownMemberIsNotFound() {
        // Nothing is stored for this code, so the lookup finds no record.
        val activity = open("M-404")
        waitUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // The message is looked for among all texts under the window's decor view, which takes in
        // dialogs and toasts only if they are part of that tree.
        assertTrue(activity.getString(R.string.coupon_not_available) in texts(activity.window.decorView))
    }
}
