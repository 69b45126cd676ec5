/*
 * Hosts PinSettingsFragment under a toolbar and sends both toolbar navigation and system back
 * through saveToCloudAndFinish. Either way of leaving therefore uploads settings unless test drive
 * is on.
 */
package com.jalrorex.ui.settings.security

import androidx.activity.addCallback
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class PinSettingsActivity : BaseActivity() {

    private val binding by viewBinding { EmptyActivityWithToolbarBinding.inflate(layoutInflater) }
    private val coroutineDispatchers by inject<CoroutineDispatchers>()

    override fun onCreateActions() {
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.pin_settings)
        binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        binding.toolbar.setNavigationOnClickListener {
            saveToCloudAndFinish()
        }
        // Bound to this activity's lifecycle, and it replaces the default back action, so back
        // always saves first.
        onBackPressedDispatcher.addCallback(this) {
            saveToCloudAndFinish()
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, PinSettingsFragment())
                .commit()
    }

    private fun saveToCloudAndFinish() {
        if (!generalApi.isTestDrive) {
            // The upload runs on ApplicationScope with the io dispatcher rather than an activity
            // scope, so it outlives the finish() below; finish does not wait for it.
            ApplicationScope.launch(coroutineDispatchers.io) {
                settingsApi.saveToCloud(loginApi)
            }
        }
        finish()
    }
}
