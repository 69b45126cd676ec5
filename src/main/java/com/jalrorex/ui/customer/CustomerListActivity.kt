/*
 * Hosts a customer list dialog fragment: a search list set up by intent flags, or a fixed list of
 * already matched customers. Selection events from the event bus finish the activity, with an
 * optional result. The activity registers on resume and unregisters on destroy, and forwards list
 * refresh events to the hosted fragment. A back press on a non-empty list is sent as a selection
 * with no customer, so it takes the same finishing path.
 */
package com.jalrorex.ui.customer

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.BundleCompat
import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.api.model.Customer
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.events.ListRefreshEvent
import com.jalrorex.presentation.util.viewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomerListActivity : BaseActivity() {
    private val binding by viewBinding { EmptyActivityBinding.inflate(layoutInflater) }

    /**
     * Lazy, so the intent is read on first use; a missing extra reads as false.
     */
    private val isReturnSelectedCustomerAsResult by lazy { readReturnSelectedCustomerAsResult(this) }

    override fun onCreateActions() {
        setContentView(binding.root)
        window.setBackgroundDrawable(null)
        (intent.extras ?: Bundle()).let { bundle ->
            val matchedCustomerList = BundleCompat.getParcelableArrayList(
                bundle,
                MATCHED_CUSTOMER_LIST,
                Customer::class.java,
            )
            // An absent list becomes empty, which selects the configurable search variant below.
            val matchingCustomerList =
                matchedCustomerList ?: listOf()
            val postCustomerPrimaryEmailAddress = bundle.getBoolean(
                POST_CUSTOMER_PRIMARY_EMAIL_ADDRESS,
                false,
            )
            val postCustomerSelectedEvent =
                bundle.getBoolean(POST_CUSTOMER_SELECTED_EVENT, false)
            val showCustomerLoyaltyStatus =
                bundle.getBoolean(SHOW_CUSTOMER_LOYALTY_STATUS, false)
            val showCustomerTransactionCount =
                bundle.getBoolean(SHOW_CUSTOMER_TRANSACTION_COUNT, true)
            val useCustomerFacingDisplay = bundle.getBoolean(USE_CUSTOMER_FACING_DISPLAY, false)
            val filterValidContactInfo = bundle.getBoolean(FILTER_VALID_CONTACT_INFO, false)
            // When the explicit flag is absent, the value passed to the fragment follows
            // postCustomerSelectedEvent. For example, extras holding only
            // postCustomerSelectedEvent=true pass true.
            val returnSelectedCustomerAsResult =
                if (bundle.containsKey(RETURN_SELECTED_CUSTOMER_AS_RESULT)) {
                    isReturnSelectedCustomerAsResult
                } else {
                    postCustomerSelectedEvent
                }

            val transaction = supportFragmentManager.beginTransaction()
            val fragment = if (matchingCustomerList.isEmpty()) {
                CustomerListDialogFragment.newInstance(
                    postCustomerPrimaryEmailAddress,
                    returnSelectedCustomerAsResult,
                    showCustomerLoyaltyStatus,
                    showCustomerTransactionCount,
                    useCustomerFacingDisplay,
                    filterValidContactInfo,
                )
            } else {
                // The matched-list variant receives none of the flags read above.
                CustomerListDialogFragment.newInstance(matchingCustomerList)
            }
            transaction.replace(binding.fragmentContainer.id, fragment).commit()
        }
        // This enabled callback takes over the default back behaviour and defers to
        // handleBackPressed.
        onBackPressedDispatcher.addCallback { handleBackPressed(this@CustomerListActivity, this) }
        instance = this
    }

    override fun onDestroy() {
        eventBusWrapper.unregister(this)
        instance = null
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(customerSelectedEvent: CustomerSelectedEvent?) {
        // Finishing happens on every selection event; a result is set only when the explicit flag
        // was true and the event carries a customer.
        if (isReturnSelectedCustomerAsResult && customerSelectedEvent?.customer != null) {
            val intent = Intent()
            intent.putExtra("customer", customerSelectedEvent.customer)
            setResult(RESULT_OK, intent)
        }
        // Finishing without setResult leaves the caller with a cancelled result.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(listRefreshEvent: ListRefreshEvent?) {
        listRefreshEvent?.let {
            // The refresh is dropped if the container holds anything other than a
            // CustomerListDialogFragment.
            val fragment = supportFragmentManager.findFragmentById(binding.fragmentContainer.id)
            if (fragment is CustomerListDialogFragment) {
                fragment.onEventMainThread(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // onResume runs after every pause, so registration can repeat. Anything it throws is
            // logged and ignored.
            eventBusWrapper.register(this)
        } catch (t: Throwable) {
            NABLog.e(t)
        }
    }

    companion object {
        const val POST_CUSTOMER_PRIMARY_EMAIL_ADDRESS = "postCustomerPrimaryEmailAddress"
        const val POST_CUSTOMER_SELECTED_EVENT = "postCustomerSelectedEvent"
        const val RETURN_SELECTED_CUSTOMER_AS_RESULT = "returnSelectedCustomerAsResult"
        const val MATCHED_CUSTOMER_LIST = "matchedCustomersList"
        const val SHOW_CUSTOMER_LOYALTY_STATUS = "showCustomerLoyaltyStatus"
        const val SHOW_CUSTOMER_TRANSACTION_COUNT = "showTransactionCount"
        const val USE_CUSTOMER_FACING_DISPLAY = "useCustomerFacingDisplay"
        const val FILTER_VALID_CONTACT_INFO = "filterValidContactInfo"
        /**
         * Assigned at the end of onCreateActions and set to null again in onDestroy.
         */
        var instance: CustomerListActivity? = null

        /**
         * Missing extras and a missing key both give false.
         */
        private fun readReturnSelectedCustomerAsResult(activity: CustomerListActivity): Boolean {
            return if (activity.intent.extras != null) {
                activity.intent.extras!!
                    .getBoolean(RETURN_SELECTED_CUSTOMER_AS_RESULT)
            } else {
                false
            }
        }

        private fun handleBackPressed(
            activity: CustomerListActivity,
            onBackPressedCallback: OnBackPressedCallback,
        ) {
            val fragment =
                activity.supportFragmentManager.findFragmentById(activity.binding.fragmentContainer.id)
            // With a non-empty list, back posts a selection with no customer to the default
            // EventBus. When that reaches onEventMainThread, the activity finishes without a
            // result. An empty list, or any other fragment, finishes directly.
            if (fragment is CustomerListDialogFragment && fragment.customerListSize() != 0) {
                EventBus.getDefault().post(CustomerSelectedEvent(null))
            } else {
                activity.finish()
            }
        }
    }
}
