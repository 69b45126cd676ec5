/*
 * Shows a membership profile by putting MembershipProfileFragment into the empty_activity
 * container. The profile id read from the launching intent is handed to the fragment. An
 * IMembershipApi is also read from the intent extras as a Serializable and stored in a field.
 * Setup runs in onCreateActions after the base reader activity's own setup.
 */
package com.jalrorex.ui.membership.profile

import android.content.Intent
import androidx.core.os.BundleCompat
import ban.card.payanywhere.R
import com.jalrorex.api.membership.interfaces.IMembershipApi
import com.jalrorex.core.BaseReaderActivity

class MembershipProfileActivity : BaseReaderActivity() {
    private lateinit var mMembershipProfileId: String
    private lateinit var membershipApi: IMembershipApi


    override fun onCreateActions() {
        super.onCreateActions()

        // The layout must be set first, because it supplies R.id.fragmentContainer for the
        // transaction below.
        setContentView(R.layout.empty_activity)

        // If there is no intent or no extra, the id becomes an empty string, and the fragment is
        // still created with it.
        mMembershipProfileId = intent?.getStringExtra(EXTRA_MEMBERSHIP_PROFILE_ID) ?: ""
        intent?.extras?.let {
            // When extras exist, they must hold an IMembershipApi under EXTRA_MEMBERSHIP_API, or
            // the non-null assertion throws during creation.
            membershipApi = BundleCompat.getSerializable(
                it, EXTRA_MEMBERSHIP_API , IMembershipApi::class.java
            )!!
        }

        val fragment = MembershipProfileFragment.getInstance(mMembershipProfileId)
        // replace, not add, leaves only this tagged fragment in the container.
        supportFragmentManager.beginTransaction().replace(
            R.id.fragmentContainer,
            fragment,
            "membershipProfileFragment"
        ).commit()
    }

    companion object {
        const val EXTRA_MEMBERSHIP_API = "MEMBERSHIP_API"
        const val EXTRA_MEMBERSHIP_PROFILE_ID = "MEMBERSHIP_PROFILE_ID"
        var TAG: String = MembershipProfileActivity::class.java.simpleName
    }
}
