/*
 * Waits half a second, then shows the membership profile fragment for the given ID under a fixed
 * tag.
 */
package com.jalrorex.ui.navigation

import com.jalrorex.ui.membership.profile.MembershipProfileFragment
import kotlinx.coroutines.delay

private suspend fun HomeActivity.MembershipProfileDisplay(membershipID: String) {
    delay(500)
    //Open membership profile
    MembershipProfileFragment.getInstance(membershipID)
        .show(supportFragmentManager, "membershipProfileFragment")
}
