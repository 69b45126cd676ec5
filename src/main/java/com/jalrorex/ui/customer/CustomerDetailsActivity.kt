/*
 * Shows a customer's details as a separate activity on phones or as a dialog on tablets.
 * showCustomerDetails picks the path through DeviceUtil. On the activity path the customer travels
 * as a parcelable extra. onCreateActions reads it back, hands it to CustomerDetailsDialogFragment,
 * and finishes at once if it is missing.
 */
package com.jalrorex.ui.customer

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.core.os.BundleCompat
import androidx.fragment.app.FragmentActivity
import ban.card.payanywhere.R
import com.jalrorex.api.model.Customer
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.util.DeviceUtil
import org.koin.java.KoinJavaComponent.get

class CustomerDetailsActivity : BaseActivity() {
    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity)
        // Missing extras and a missing key both give null, which the check below handles.
        val customer = intent.extras?.let {
            BundleCompat.getParcelable(
                it,
                EXTRA_CUSTOMER,
                Customer::class.java,
            )
        }
        if (customer == null) {
            NABLog.e(TAG, "Customer is null, unable to show customer details")
            finish()
        } else {
            val fragment = CustomerDetailsDialogFragment.newInstance(customer)
            supportFragmentManager.beginTransaction().add(fragment, DETAILS_FRAGMENT_TAG)
                .replace(R.id.fragmentContainer, fragment).commit()
        }
    }

    companion object {
        /**
         * Key shared by showCustomerDetails and onCreateActions for the parcelable customer.
         */
        const val EXTRA_CUSTOMER = "customer"
        private val TAG = CustomerDetailsActivity::class.simpleName
        private const val DETAILS_FRAGMENT_TAG = "customerDetailsFragment"

        @JvmStatic
        fun showCustomerDetails(
            customer: Customer,
            resultReceiverActivity: FragmentActivity,
            launcher: ActivityResultLauncher<Intent>,
        ) {
            // Phones launch this activity through the caller's launcher, so any result goes back
            // to that caller. Tablets show the dialog over the calling activity with an empty tag
            // and produce no activity result.
            if (!get<DeviceUtil>(DeviceUtil::class.java).isTablet()) {
                val intent = Intent(resultReceiverActivity, CustomerDetailsActivity::class.java)
                intent.putExtra(EXTRA_CUSTOMER, customer)
                launcher.launch(intent)
            } else {
                val fm = resultReceiverActivity.supportFragmentManager
                CustomerDetailsDialogFragment.newInstance(customer)
                    .show(fm, "")
            }
        }
    }
}
