/*
 * Hosts a CustomerSearchFragment that it builds from intent extras, and forwards activity results
 * and list-refresh events to that fragment. It listens on the event bus only between onResume and
 * onPause. Any CustomerSelectedEvent finishes the activity.
 */
package com.jalrorex.ui.customer

import android.content.Intent
import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.events.CustomerSelectedEvent
import com.jalrorex.events.ListRefreshEvent
import com.jalrorex.presentation.util.viewBinding
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomerSearchActivity : BaseActivity() {

    private val binding by viewBinding { inflateBinding(this) }

    private var postCustomerSelectedEvent: Boolean = false
    private var postPrimaryEmailAddress: Boolean = false
    private var filterValidContactInfo: Boolean = false
    /**
     * Lazy, so the intent extra is read on first use, when onCreateActions builds the fragment.
     */
    private val showCustomerLoyaltyStatus by lazy { readShowCustomerLoyaltyStatus() }

    private fun inflateBinding(activity: CustomerSearchActivity) = EmptyActivityBinding.inflate(activity.layoutInflater)

    private fun readShowCustomerLoyaltyStatus() : Boolean {
        return intent.extras?.getBoolean("showCustomerLoyaltyStatus") ?: false
    }

    /**
     * Forwards to the fragment in the container; if that fragment is not a CustomerSearchFragment,
     * nothing happens.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as? CustomerSearchFragment)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateActions() {
        setContentView(binding.root)

        intent.extras?.apply {
            // The two posting flags are exclusive: when the primary-email key is present,
            // postCustomerSelectedEvent stays false even if its own extra is set.
            if (containsKey("postCustomerPrimaryEmailAddress")) {
                postPrimaryEmailAddress = getBoolean("postCustomerPrimaryEmailAddress")
            } else {
                postCustomerSelectedEvent = getBoolean("postCustomerSelectedEvent")
            }

            // A missing key keeps the default of false.
            filterValidContactInfo = getBoolean("filterValidContactInfo", filterValidContactInfo)
        }
        // replace swaps out any fragment already in the container rather than stacking a second
        // one.
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, CustomerSearchFragment.newInstance(postPrimaryEmailAddress, postCustomerSelectedEvent, filterValidContactInfo, false, showCustomerLoyaltyStatus))
            .commit()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(listRefreshEvent: ListRefreshEvent) {
        (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as? CustomerSearchFragment)?.onEventMainThread(listRefreshEvent)
    }

    override fun onPause() {
        // Paired with the registration in onResume, so events arrive only while the activity is in
        // the foreground.
        eventBusWrapper.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // A failed registration is logged instead of crashing onResume, and bus events are then
        // not received.
        try {
            eventBusWrapper.register(this)
        } catch (t: Throwable) {
            NABLog.e(t)
        }
    }

    /**
     * Any selection event, including a null one, closes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CustomerSelectedEvent?) {
        finish()
    }
}
