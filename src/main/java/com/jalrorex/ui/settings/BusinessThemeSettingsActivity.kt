/*
 * Lets the user pick one of three business themes (retail, terminal, QSR) and applies the choice
 * at once. Each tap goes through setBusinessTheme, which starts an IO write of the theme and its
 * side settings, re-checks the radio buttons, logs a user action and may start a first-run
 * tutorial. onCreateActions records the theme shown on opening, and the back arrow compares the
 * current setting against it to decide whether to return result code 111.
 */
package com.jalrorex.ui.settings

import android.view.View
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityThemeSettingsBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.paengine.helper.PATutorialHelper
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch

class BusinessThemeSettingsActivity : BaseActivity() {
    private val binding by viewBinding { ActivityThemeSettingsBinding.inflate(layoutInflater) }
    /**
     * Stays null until onCreateActions runs and is only read by onNavigationClicked.
     */
    private var originalTheme: AppBusinessTheme? = null

    companion object {
        private val TAG: String? = BusinessThemeSettingsActivity::class.simpleName
    }

    private fun onRetailSelected(view: View) {
        setBusinessTheme(AppBusinessTheme.RETAIL)
    }

    private fun onTerminalSelected(view: View) {
        setBusinessTheme(AppBusinessTheme.TERMINAL)
    }

    private fun onQsrSelected(view: View) {
        setBusinessTheme(AppBusinessTheme.QSR)
    }

    private fun onNavigationClicked(view: View) {
        // Result 111 is set only when the theme differs from the one on opening, e.g. opened on
        // RETAIL, QSR picked, then RETAIL picked again returns no result.
        if (settingsApi.appBusinessTheme != originalTheme) {
            setResult(111)
        }
        finish()
    }

    private fun updateBusinessThemeUi(theme: AppBusinessTheme) {
        NABLog.d(TAG, "updateBusinessThemeUi(theme=$theme)")
        // All three buttons are written on every call, so the old choice is unchecked and only the
        // matching one stays checked.
        binding.retailModeRB.isChecked = theme == AppBusinessTheme.RETAIL
        binding.terminalModeRB.isChecked = theme == AppBusinessTheme.TERMINAL
        binding.qsrModeRB.isChecked = theme == AppBusinessTheme.QSR
    }

    private fun setUpListeners() {
        //Radio button and text onClick
        binding.retailTextLayout.setOnClickListener(::onRetailSelected)
        // The radio button and its text row share one handler, so tapping either selects the same
        // theme.
        binding.retailModeRB.setOnClickListener(::onRetailSelected)
        binding.terminalTextLayout.setOnClickListener(::onTerminalSelected)
        binding.terminalModeRB.setOnClickListener(::onTerminalSelected)
        binding.qsrTextLayout.setOnClickListener(::onQsrSelected)
        binding.qsrModeRB.setOnClickListener(::onQsrSelected)
    }

    private fun setUpViews() {
        // Toolbar setup
        val toolbar = binding.toolbar
        toolbar.setTitle(R.string.themes_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.back_darkblue)
        toolbar.setNavigationOnClickListener(::onNavigationClicked)
        // The QSR row is hidden unless QSR is enabled, so its handler can only be reached when the
        // row is visible.
        binding.qsrGroup.visibility = if (settingsApi.qsrEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
        updateBusinessThemeUi(settingsApi.appBusinessTheme )

        // Test drive setup
        if (generalApi.isTestDrive) {
            binding.testDriveBanner.root.visibility = View.VISIBLE
        }
    }

    private fun setBusinessTheme(theme: AppBusinessTheme) {
        NABLog.d(TAG, "setBusinessTheme(theme=$theme)")
        // The write runs on the IO dispatcher, and the UI update below does not wait for it to
        // finish.
        ApplicationScope.launch(dispatchers.io) {
            settingsApi.setAppBusinessTheme(theme)
            // Choosing RETAIL turns the express item default off, and choosing QSR turns tickets
            // on when they are off.
            if (theme == AppBusinessTheme.RETAIL) {
                settingsApi.setExpressItemDefault(java.lang.Boolean.FALSE)
            }
            if (theme == AppBusinessTheme.QSR && !settingsApi.ticketsEnabled) {
                settingsApi.setTicketsEnabled(true)
            }
        }

        // UI
        updateBusinessThemeUi(theme)
        // A tutorial starts only while that theme's first-time flag is set.
        when (theme) {
            AppBusinessTheme.RETAIL -> {
                appendMappedUserAction(UserActions.ACTION_RETAIL)
                if (generalApi.isRetailTutorialFirstTime) {
                    startTutorialActivity(PATutorialHelper.getTutorial("retail_tutorial"))
                }
            }

            AppBusinessTheme.TERMINAL -> {
                appendMappedUserAction(UserActions.ACTION_TERMINAL)
                if (generalApi.isTerminalTutorialFirstTime) {
                    startTutorialActivity(PATutorialHelper.getTutorial("terminal_tutorial"))
                }
            }

            AppBusinessTheme.QSR -> {
                appendMappedUserAction(UserActions.ACTION_QSR)
                if (generalApi.isQsrTutorialFirstTime) {
                    startTutorialActivity(PATutorialHelper.getTutorial("qsr_tutorial"))
                }
            }
        }
    }

    /* Lifecycle */
    override fun onCreateActions() {
        setContentView(binding.root)
        setUpViews()
        // Read after setUpViews and before the listeners are attached, so the baseline is the
        // theme shown on opening.
        originalTheme = settingsApi.appBusinessTheme
        setUpListeners()
    }
}
