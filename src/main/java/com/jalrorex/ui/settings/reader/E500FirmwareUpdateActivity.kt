/*
 * Lets the user push a cached configuration zip to the reader through the second-screen service
 * and reports the result. Pressing the update button marks the screen busy, shows a progress
 * dialog and launches a coroutine that sends the file. The success and failure handlers clear the
 * busy flag and replace the progress dialog with an alert. Success is also recorded through the
 * reader utility, so reopening the screen goes straight to the up-to-date alert. Back navigation
 * depends on the bypass extra and the busy flag.
 */
package com.jalrorex.ui.settings.reader

import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityE500UpdateBinding

import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.reader.interfaces.ISecondScreenService

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class E500FirmwareUpdateActivity : BaseReaderActivity() {

    companion object {
        private const val CONFIG_FILE_NAME = "pax_e500_config.zip"
    }

    private var isUpdating: Boolean = false
    /**
     * A missing intent or extra gives true, so leaving is restricted only when a caller explicitly
     * passes false.
     */
    private val bypassFirmwareUpdate: Boolean by lazy {
        intent?.extras?.getBoolean("bypassFirmwareUpdate", true) ?: true
    }

    private val secondScreenService: ISecondScreenService by inject()

    private val fileApi: IFileApi by inject()

    private val binding: ActivityE500UpdateBinding by lazy {
        ActivityE500UpdateBinding.inflate(layoutInflater)
    }

    private fun onUpdateSucceeded() {
        // Posts to the main thread because the coroutine calls it; the alert's button closes the
        // activity.
        runOnUiThread {
            isUpdating = false
            mReaderUtil.setFirmwareUpdated(true)
            dialogCreator.dismissCurrentDialog()
            binding.updateButton.isEnabled = false

            showAlertDialog(
                null,
                getString(R.string.reader_firmware_up_to_date)
            ) { _, _ ->
                finish()
            }
        }
    }

    private fun onUpdateFailed() {
        runOnUiThread {
            isUpdating = false
            dialogCreator.dismissCurrentDialog()
            showAlertDialog(R.string.firmware_update_failed)
        }
    }

    private fun startUpdate() {
        dialogCreator.showProgressDialog(context, getString(R.string.updating_config))
        lifecycleScope.launch {
            // Sends the cached configuration file once per update request
            run {

                val configFile = fileApi.getCacheFile(CONFIG_FILE_NAME)

                // A missing cache file is reported through the same failure alert as a rejected
                // send.
                if (configFile.exists()) {
                    val status = secondScreenService.sendConfigurationFile(configFile)
                    if (status) {
                        onUpdateSucceeded()
                    } else {
                        onUpdateFailed()
                    }
                } else {
                    onUpdateFailed()
                }
            }
        }
    }

    private fun setUpListeners() {

        binding.updateButton.setOnClickListener {
            // Set before the send starts so onBackPressed ignores back presses until a result
            // handler clears it.
            isUpdating = true
            startUpdate()
        }
    }

    private fun setUpViews() {
        binding.toolbar.setTitle(R.string.firmware_update)
        // When bypass is false, no back icon is added and onBackPressed is also blocked.
        if (bypassFirmwareUpdate) {
            binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
            binding.toolbar.setNavigationOnClickListener { finish() }
        }

        binding.toolbar.setTitleTextColor(
            ContextCompat.getColor(
                context,
                R.color.navigation_drawer_gray
            )
        )

        // When the flag is already set, the up-to-date alert appears at once instead of the button
        // being enabled.
        if (mReaderUtil.isFirmwareUpdated()) {
            onUpdateSucceeded()
        } else {
            binding.updateButton.isEnabled = true
        }
    }


    override fun onBackPressed() {
        // A back press does nothing while a send is running or when bypass is false.
        if (!isUpdating && bypassFirmwareUpdate) {
            super.onBackPressed()
        }
    }

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        // Keeps the display awake while the user waits on the transfer.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setUpViews()
        setUpListeners()
    }

    override fun onPause() {
        super.onPause()
        // The reader listener is set only between onResume and onPause, so this screen holds it
        // only while in the foreground.
        mReaderFactory.setReaderListener(null)
    }

    override fun onResume() {
        super.onResume()

        mReaderFactory.setReaderListener(mReaderListener)
    }
}
