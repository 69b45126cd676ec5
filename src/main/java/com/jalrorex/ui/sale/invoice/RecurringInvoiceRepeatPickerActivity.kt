/*
 * Hosts the repeat-frequency picker fragment and passes it the frequency string from the intent
 * extras, or an empty string when that extra is absent. On phones, a back press sets the
 * fragment's flag. It then either shows an alert about a missing interval, or posts the frequency
 * and closes.
 */
package com.jalrorex.ui.sale.invoice

import android.view.View
import androidx.activity.addCallback
import ban.card.payanywhere.R
import com.jalrorex.core.BaseActivity

class RecurringInvoiceRepeatPickerActivity : BaseActivity() {

    private var repeatFrequency = ""

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback {
            // On tablets the enabled callback consumes the press without acting on it.
            if (!deviceUtil.isTablet()) {
                (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as RecurringInvoiceRepeatPickerFragment?)?.apply {
                    mIsBackPressed = true
                    // As with the toolbar close, an interval row left with no number shows an alert
                    // instead of posting a malformed frequency.
                    if (binding.everyRL.visibility == View.VISIBLE && binding.everyFrequencyET.text.toString().isEmpty()) {
                        showAlertDialog(R.string.enter_frequency)
                    } else {
                        setRecurringRepeatDetails()
                        finishOrDismiss()
                    }
                }
            }
        }
    }

    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity)

        intent?.extras?.let { extras ->
            if (extras.containsKey("recurringRepeatFrequency")) {
                repeatFrequency = extras.getString(
                    "recurringRepeatFrequency", ""
                )
            }
        }

        RecurringInvoiceRepeatPickerFragment.newInstance(repeatFrequency)
            .also {
                supportFragmentManager.apply {
                    beginTransaction()
                        .replace(R.id.fragmentContainer, it, FRAGMENT_TAG).commit()
                }
            }
        // This is registered after commit, which only schedules the transaction. The fragment is
        // looked up by tag on each press, and if it is not attached yet the press does nothing.
        registerBackCallback()
    }

    companion object {
        private const val FRAGMENT_TAG = "recurringInvoiceRepeatPickerFragment"
    }
}
