/*
 * Shows the terms for turning the Edge pricing program on or off and submits that choice to the
 * cloud. The ENABLE_TERMS intent extra picks the mode, and it defaults to on. Pressing submit
 * disables the button, shows progress and calls saveEdgeSetting. That method builds the JSON
 * request on the IO dispatcher and saves it. On OK it reloads settings, flags a pending pricing
 * change and shows a result dialog on the main thread. Pressing OK in that dialog finishes the
 * activity.
 */
package com.jalrorex.ui.settings.edge

import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentEdgeProgramTermsBinding

import com.jalrorex.api.GeneralApi
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.presentation.util.viewBinding

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import org.koin.android.ext.android.inject

class EdgeTermsActivity : BaseActivity() {

    private val binding by viewBinding {
        FragmentEdgeProgramTermsBinding.inflate(layoutInflater)
    }


    /**
     * Starts as true and is replaced from the intent in onCreateActions before setupViews reads
     * it. It drives the title, both labels and the value that gets submitted.
     */
    private var enableEdge = true

    override fun onCreateActions() {
        setContentView(binding.root)

        enableEdge = getEnableEdgeIntentValue(intent)

        setupViews()
    }

    private fun setupViews() {
        binding.toolbar.title = if (enableEdge) getString(R.string.edge_program_terms_title) else getString(R.string.edge_program_terms_title_disable)
        binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        binding.toolbar.setNavigationOnClickListener {
            closeOnNavigation()
        }

        if (enableEdge) {
            binding.labelEdgeTermsOne.text = getString(R.string.edge_program_terms_label)
            binding.labelEdgeTermsTwo.text = getString(R.string.edge_program_terms_label_submit_agreement)
        } else {
            binding.labelEdgeTermsOne.text = getString(R.string.edge_program_terms_label_to_disable)
            binding.labelEdgeTermsTwo.text = getString(R.string.edge_program_terms_label_to_disable_submit_agreement)
        }

        binding.edgeSubmit.setOnClickListener {
            //Show loading indicator
            binding.edgeSubmit.isEnabled = false
            dialogCreator.showProgressDialog(context, getString(R.string.processing))
            saveEdgeSetting(enableEdge)
        }
    }

    private fun saveEdgeSetting(isPreferredEdge: Boolean) {
        // Outside live mode nothing is sent; the progress dialog is dismissed and the button
        // re-enabled, with no result dialog or message.
        if (!generalApi.isLiveMode) {
            dialogCreator.dismissCurrentDialog()
            binding.edgeSubmit.isEnabled = true
            return
        }

        // The request runs on the IO dispatcher, and every UI change switches back with
        // withContext(dispatchers.main).
        lifecycleScope.launch(dispatchers.io) {
            try {
                // With enableEdge false the request body becomes
                // {"edge_settings":{"is_preferred_edge":false}}.
                val edgeSettings = JSONObject().put("is_preferred_edge", isPreferredEdge)
                val edgeSettingsRequest = JSONObject().put("edge_settings", edgeSettings)

                val result = settingsApi.saveToCloud(
                    loginApi,
                    edgeSettingsRequest
                )

                // Only SettingsResponse.OK counts as success; any other result shows the error
                // snackbar.
                if (result == SettingsResponse.OK) {
                    // Settings are reloaded after the save succeeds, and only then is the pending
                    // pricing change flagged.
                    settingsApi.loadSettings(loginApi)
                    settingsApi.setHasPendingPricingChange(true)

                    withContext(dispatchers.main) {
                        dialogCreator.dismissCurrentDialog()
                        showResultDialog(isPreferredEdge)
                    }
                } else {
                    withContext(dispatchers.main) {
                        dialogCreator.dismissCurrentDialog()
                        showSnackBarMessageLong("An error happened while trying to send")
                    }
                }
            } catch (e: JSONException) {
                // Only a JSONException is caught here, and it is just logged.
                NABLog.e(e)
            }
        }
    }

    private fun closeOnNavigation() {
        finish()
    }

    internal fun showResultDialog(isSubmitted: Boolean) {
        // Called after the background save returns, when the user may already have left; this
        // check skips showing a dialog on a destroyed or finishing activity.
        if (isDestroyed || isFinishing) return

        // isSubmitted carries the saved preference, so true shows the submitted message and false
        // shows the disable message.
        val message = if (isSubmitted)
            getString(R.string.edge_program_request_submitted)
        else
            getString(R.string.edge_program_request_disable)

        AlertDialog.Builder(context)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                run {
                    dialog.dismiss()
                    // Confirming the result also closes the terms screen.
                    finish()
                }
            }
            .setTitle(getString(R.string.edge_program))
            .setMessage(message)
            .show()
    }

    companion object {
        /**
         * Returns true when ENABLE_TERMS is missing, so callers must pass false explicitly to get
         * the disable screen.
         */
        fun getEnableEdgeIntentValue(intent: Intent) = intent.getBooleanExtra("ENABLE_TERMS", true)
    }
}
