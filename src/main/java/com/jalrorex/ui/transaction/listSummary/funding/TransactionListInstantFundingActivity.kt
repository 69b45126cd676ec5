package com.jalrorex.ui.transaction.listSummary.funding

import ban.card.payanywhere.R
import com.jalrorex.api.transaction.factory.TransactionServiceFactory
import com.jalrorex.ui.transaction.listSummary.core.PATransactionListActivity
import org.koin.android.ext.android.defaultScope

/**
 * Activity that hosts the instant funding display.
 */
class TransactionListInstantFundingActivity : PATransactionListActivity() {

    override fun onCreateActions() {
        super.onCreateActions()

        //use empty activity content view
        setContentView(R.layout.empty_activity_with_toolbar)

        //grab the toolbar off content view
        mToolbar = findViewById(R.id.toolbar)

        //set up the toolbar
        mToolbar.setTitle(R.string.instant_funding)
        // Navigation closes the whole activity rather than popping back.
        mToolbar.setNavigationIcon(R.drawable.close_darkblue)
        mToolbar.setNavigationOnClickListener({ closeOnNavigationClick() })

        //now we will launch the fragment to host (display) the primary views
        //get the transaction service to provide to the fragment
        val transactionServiceFactory = defaultScope.get<TransactionServiceFactory>()
        //now launch the fragment
        val instantFundingFragment = TransactionListInstantFundingFragment.newInstance(
            transactionServiceFactory.transactionService)
        //set up the fragment transaction
        supportFragmentManager.beginTransaction().apply {
            // Replace with a fixed tag so the container holds at most one fragment.
            replace(R.id.fragmentContainer, instantFundingFragment,
                    TransactionListInstantFundingFragment.FRAGMENT_TAG)
        }.commit()
    }

    private fun closeOnNavigationClick() {
        finish()
    }

    companion object {
        var TAG: String = TransactionListInstantFundingActivity::class.java.simpleName
    }

}
