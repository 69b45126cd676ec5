/*
 * Hosts the receipt settings screen by placing one ReceiptSettingsFragment in a toolbar layout and
 * passing activity results on to it. Both back presses and the toolbar close icon go through
 * onNavigationClick. That method checks the fragment's fields and either shows an alert or closes.
 * When settings changed outside test drive, it first uploads them on the IO dispatcher behind a
 * progress dialog.
 */
package com.jalrorex.ui.settings.receipt

import android.content.Intent
import androidx.activity.addCallback
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class ReceiptSettingsActivity : BaseActivity() {

    private val binding by viewBinding { EmptyActivityWithToolbarBinding.inflate(layoutInflater) }
    private val receiptInfoApi: ReceiptInfoApi by inject()

    override fun onCreateActions() {

        setContentView(binding.root)
        setupToolbar()

        // Routing back presses here means the same checks run as for the close icon, instead of
        // the activity finishing directly.
        onBackPressedDispatcher.addCallback { onNavigationClick() }
        val fragment = ReceiptSettingsFragment()
        supportFragmentManager.beginTransaction().run {
            // The tag lets onActivityResult find the fragment later; onNavigationClick instead
            // looks it up by container id.
            add(fragment, ReceiptSettingsFragment.FRAGMENT_TAG)
            replace(R.id.fragmentContainer, fragment)
            commit()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.run {
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener { onNavigationClick() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment =
            supportFragmentManager.findFragmentByTag(ReceiptSettingsFragment.FRAGMENT_TAG)
        // If no fragment has the tag, the result is dropped silently.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    @VisibleForTesting
    fun onNavigationClick() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ReceiptSettingsFragment
                ?: return
        if (fragment.companyName.isNullOrEmpty() || fragment.companyPhone.isNullOrEmpty()) {
            showAlertDialog(R.string.company_name_phone_message)
        } else if (fragment.isBCCEnabled && (fragment.emailAddress.isNullOrEmpty() && fragment.bccEmail.isNullOrEmpty())) {
            showAlertDialog(R.string.bcc_email_alert)
        } else {
            binding.toolbar.hideSoftKeyboard()
            // Upload changed settings before closing
            val changedList = receiptInfoApi.changedList
            // Test drive mode, or no changes, skips the upload and closes at once.
            if (!generalApi.isTestDrive && changedList.isNotEmpty()) {
                lifecycleScope.launch {
                    dialogCreator.showProgressDialog(
                        context,
                        getString(R.string.syncing_settings)
                    )
                    withContext(dispatchers.io) {
                        val result = settingsApi.saveToCloud(loginApi)
                        // The save result is only logged; the screen finishes whatever it returns.
                        NABLog.d(CoreActivity.TAG, "Save settings result: $result")
                    }
                    dialogCreator.dismissCurrentDialog()
                    finish()
                }
            } else {
                finish()
            }
        }
    }
}
