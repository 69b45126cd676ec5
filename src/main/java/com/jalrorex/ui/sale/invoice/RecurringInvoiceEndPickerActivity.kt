/*
 * Hosts the end-series picker fragment on a plain container layout and passes it the end mode,
 * date and occurrence count read from the intent extras. readExtras must run before the fragment
 * is built, because newInstance copies these fields only once, at creation. On phones, the system
 * back press makes the fragment post its current selection and close. The fragment is looked up by
 * its tag each time back is pressed.
 */
package com.jalrorex.ui.sale.invoice

import androidx.activity.addCallback
import ban.card.payanywhere.R
import com.jalrorex.core.BaseActivity
import com.jalrorex.enums.RecurringEndSeriesMode

class RecurringInvoiceEndPickerActivity : BaseActivity() {

    private var endSeriesMode: RecurringEndSeriesMode? = null
    private var endDate: String? = null
    private var endOccurrences: String? = null

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback {
            // On tablets the enabled callback still consumes the press but does nothing.
            if (!deviceUtil.isTablet()) {
                (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as RecurringInvoiceEndPickerFragment?)?.apply {
                    isBackPressed = true
                    // This posts straight away, without the empty-field checks that the fragment's
                    // toolbar back button runs.
                    setRecurringEndDetails()
                    finishOrDismiss()
                }
            }
        }
    }

    private fun readExtras() {
        intent.extras?.let { extras ->
            extras.getString("recurringEndMode")?.let {
                endSeriesMode = RecurringEndSeriesMode.valueOf(it)
            }
            endDate = extras.getString(
                "recurringEndDate", ""
            )
            endOccurrences = extras.getString(
                "recurringEndOccurrences", ""
            )
        }
    }

    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity)
        readExtras()
        registerBackCallback()

        RecurringInvoiceEndPickerFragment.newInstance(
            recurringEndMode = endSeriesMode,
            endDate = endDate,
            endOccurrences = endOccurrences
        ).let {
            supportFragmentManager.apply {
                beginTransaction()
                    .replace(
                        R.id.fragmentContainer,
                        it, FRAGMENT_TAG
                    )
                    .commit()
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG = "recurringInvoiceEndPickerFragment"
    }
}
