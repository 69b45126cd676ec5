package com.jalrorex.ui.transaction.listSummary.core

import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.ui.transaction.BaseTransactionsActivity

/**
 * Super class for the activities that host a list of PATransactions (offline summaries, instant
 * funding). Each one sets its own content view and keeps that view's toolbar in [mToolbar].
 */
abstract class PATransactionListActivity : BaseTransactionsActivity() {

    /**
     * lateinit: reading it before the subclass assigns its toolbar throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mToolbar: MaterialToolbar
}
