/*
 * Hosts SettingsFragment under a toolbar and decides where a back action leads. The system back
 * button and the toolbar close icon both go through onBackRequested, which refuses to leave while
 * a sync started from settings is running. Otherwise it finishes back to checkout when launched
 * from there, or opens the home screen with the task cleared.
 */
package com.jalrorex.ui.settings

import android.view.View
import androidx.activity.addCallback
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.presentation.util.viewBinding

class SettingsActivity : BaseReaderActivity() {
    private val binding by viewBinding { EmptyActivityWithToolbarBinding.inflate(layoutInflater) }
    private var fromCheckout = false
    var isSyncFromSettings = false

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        setUpToolbar()
        onBackPressedDispatcher.addCallback {
            onBackRequested()
        }
        // Without extras or the flag, fromCheckout stays false, so leaving goes to the home
        // screen.
        intent?.extras?.let {
            fromCheckout = it.getBoolean(FROM_CHECKOUT_ARG, false)
        }
        supportFragmentManager.beginTransaction().apply {
            // replace drops any fragment already in the container, so only this new one is shown.
            replace(R.id.fragmentContainer, SettingsFragment())
            commit()
        }
    }

    private fun setUpToolbar() {
        binding.toolbar.apply {
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener(::onToolbarNavigationClick)
            setNavigationContentDescription(R.string.back_arrow_description)
        }
    }

    private fun onToolbarNavigationClick(view: View?) {
        onBackRequested()
    }

    private fun onBackRequested() {
        if (merchantSettingsSyncManager.isSyncInProgress && isSyncFromSettings) {
            showSnackBarMessageShort(R.string.not_while_syncing)
        } else {
            if (fromCheckout) {
                finish()
            } else {
                startHomeActivityClearTopAndTask()
            }
        }
    }

    companion object {
        const val FROM_CHECKOUT_ARG = "isFromCheckout"
    }
}
