/*
 * Hosts the funding settings screen: after the base setup runs, it shows an empty container layout
 * and places a new FundingFragment into it.
 */
package com.jalrorex.ui.settings.funding

import ban.card.payanywhere.R
import com.jalrorex.core.BaseReaderActivity

class FundingActivity : BaseReaderActivity() {

    override fun onCreateActions() {
        super.onCreateActions()

        setContentViewNoMargin(R.layout.empty_activity)

        val fundingFragment = FundingFragment.getInstance()
        val transaction = supportFragmentManager.beginTransaction()

        // Replace clears any fragment already in fragmentContainer, so only one funding fragment
        // is shown.
        transaction.replace(R.id.fragmentContainer, fundingFragment, "membershipProfileFragment")
        transaction.commit()
    }

    companion object {
        var TAG =     FundingActivity::class.java.simpleName
    }
}
