/*
 * Shows one transaction's details by hosting a single TransactionDetailsFragment in an otherwise
 * empty layout. onCreateActions reads the receipt and transaction ids, display flags and optional
 * ACH batch values from the launching intent. It then registers a back-press callback and builds
 * the fragment from those values and the inherited transactionService. On back press, the
 * companion's handler may have the fragment post a list refresh before the activity finishes.
 */
package com.jalrorex.ui.transaction.details

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionsActivity

class TransactionDetailsActivity : BaseTransactionsActivity() {

    companion object {
        private val TAG = TransactionDetailsActivity::class.simpleName
        private fun inflateBinding(activity: TransactionDetailsActivity) =
            EmptyActivityBinding.inflate(activity.layoutInflater)

        var REFUND_REQUEST_CODE = 3

        const val EXTRA_EMAIL_LIST = "emailList"
        const val EXTRA_SHOW_RELATED_TRANSACTION = "showRelatedTransactions"
        const val EXTRA_FROM_LAST_TRANSACTION = "fromLastTransaction"
        const val EXTRA_REFUND_FRAGMENT_TAG = "refundFragment"
        const val EXTRA_REFUND_PREAUTH_TYPE = "refundType"

        /**
         * The callback stays enabled, so it consumes every back press. The activity finishes only
         * when the container holds a TransactionDetailsFragment; otherwise the press does nothing.
         * A list refresh is posted first only on non-tablet devices, and only when the fragment
         * reports that one is required.
         */
        private fun handleBackPress(activity: TransactionDetailsActivity, callback: OnBackPressedCallback) {
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            (fragment as? TransactionDetailsFragment)
                ?.let {
                    if (!activity.mDeviceUtil.isTablet() && it.isListRefreshRequired) {
                        it.postListRefreshEvent()
                    }
                    activity.finish()
                }
        }
    }

    private val binding: EmptyActivityBinding by viewBinding { inflateBinding(this) }

    private var isFromLastTransaction = false
    private var isShowRelatedTransactions = false
    private var isShowProcessView = false

    private fun registerBackPressCallback() {
        // The lambda's receiver is the new OnBackPressedCallback, which is passed on to the
        // handler.
        onBackPressedDispatcher.addCallback {
            handleBackPress(this@TransactionDetailsActivity, this)
        }
    }

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)

        // These are nullable so the fragment can tell an absent key from false or empty; each
        // stays null unless the intent contains its key.
        var isAchIsBatchOpen: Boolean? = null
        var achSettledDate: String? = null
        intent.extras?.let { extras ->
            receiptId = extras.getLong("receiptId", 0L)
            transactionId = extras.getLong("transactionId", 0L)
            isFromLastTransaction = extras.getBoolean(EXTRA_FROM_LAST_TRANSACTION, false)
            // Related transactions are shown by default when the extra is absent, while the other
            // flags default to false.
            isShowRelatedTransactions = extras.getBoolean(EXTRA_SHOW_RELATED_TRANSACTION, true)
            isShowProcessView = extras.getBoolean("showProcessView", false)
            if (extras.containsKey("ach_is_batch_open"))
                isAchIsBatchOpen = extras.getBoolean("ach_is_batch_open")
            if (extras.containsKey("ach_settled_date"))
                achSettledDate = extras.getString("ach_settled_date")
        }

        registerBackPressCallback()

        val fragment = TransactionDetailsFragment.newInstance(
            receiptId,
            transactionId,
            isFromLastTransaction,
            isShowRelatedTransactions,
            transactionService,
            isShowProcessView,
            isAchIsBatchOpen,
            achSettledDate
        )

        // The fragment is added only when the container is empty, so a restored fragment is kept.
        if (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) == null) {
            supportFragmentManager.beginTransaction()
                .add(binding.fragmentContainer.id, fragment, TAG)
                .commit()
        }
    }
}
