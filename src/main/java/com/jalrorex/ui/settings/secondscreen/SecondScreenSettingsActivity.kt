/*
 * Lets the user control the customer-facing display: pick a gallery image as its background,
 * restore a bundled default, or send reset and reboot commands. On creation it reads the display's
 * current background on the IO dispatcher and draws it locally without re-sending it. The gallery
 * is started with the Uri of a timestamp-named cache file; when it returns, that file is
 * size-checked, decoded, sent through applyBackground, deleted and replaced by a fresh path. All
 * of these steps share temporaryImageFile, so onCreateActions must assign it before any pick, and
 * onDestroy deletes whatever file is left.
 */
package com.jalrorex.ui.settings.secondscreen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySecondScreenSettingsBinding
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.presentation.util.loadImage
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.util.CustomerFacingDisplay
import com.jalrorex.util.image.ImageHandler
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class SecondScreenSettingsActivity : BaseActivity() {
    private val binding by viewBinding { ActivitySecondScreenSettingsBinding.inflate(layoutInflater) }
    private val fileApi: IFileApi by inject()
    /**
     * Assigned in onCreateActions before any click listener is set, so pick and result handling
     * never see it unset.
     */
    private lateinit var temporaryImageFile: File

    override fun onCreateActions() {
        setContentView(binding.root)
        // The millisecond timestamp gives each pick its own file name.
        this.temporaryImageFile = fileApi.getCacheFile("${TEMPORARY_IMAGE_PREFIX}${System.currentTimeMillis()}.$TEMPORARY_IMAGE_EXTENSION")
        lifecycleScope.launch {
            // A null background draws nothing; showResult = false only previews the image, with no
            // progress or result dialog.
            withContext(dispatchers.io) { CustomerFacingDisplay.getBackgroundImage() }?.let { applyBackground(it, showResult = false) }
        }
        lifecycle.addObserver(dialogCreator)
        setUpViews()
        setUpClickListeners()
    }

    private fun setUpViews() {
        with(binding.toolbar) {
            setTitle(R.string.customer_facing_display)
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener {
                finish()
            }
        }
        // On this terminal the pick card is hidden, leaving default, reset and reboot.
        if (deviceUtil.isPaxE600MTerminal()) {
            binding.selectBackgroundImageCard.visibility = View.GONE
        }
    }

    private fun setUpClickListeners() {
        binding.selectBackgroundImageCard.setOnClickListener { pickBackgroundImage() }

        binding.defaultBackgroundCard.setOnClickListener { loadDefaultBackground() }

        binding.resetCard.setOnClickListener { resetDisplay() }

        binding.rebootCard.setOnClickListener { rebootDisplay() }
    }

    private fun pickBackgroundImage() {
        // Skips opening the gallery while the activity is closing.
        if (!isFinishing) {
            ImageHandler.startGallery(this, Uri.fromFile(temporaryImageFile))
        }
    }

    private fun loadDefaultBackground() {
        lifecycleScope.launch {
            applyBackground(
                withContext(dispatchers.io) {
                    // Decoded off the main thread, then applied with showResult defaulting to
                    // true, so the default image is also sent to the display.
                    BitmapFactory.decodeResource(resources, R.drawable.e500_default_second_screen_bg)
                }
            )
        }
    }

    private fun resetDisplay() {
        CustomerFacingDisplay.reset()
        // The alert only confirms the command was sent; no outcome is awaited.
        showAlertDialog(R.string.command_send_second_screen)
    }

    private fun rebootDisplay() {
        CustomerFacingDisplay.reboot()
        showAlertDialog(R.string.command_send_second_screen)
    }

    // Shows the bitmap locally; when showResult is set, also sends it to the customer display and reports the outcome.
    private suspend fun applyBackground(bitmap: Bitmap, showResult: Boolean = true) {
        binding.backgroundImage.clearColorFilter()
        // Sized to the view's current width and height.
        loadImage(binding.backgroundImage, bitmap, binding.backgroundImage.width, binding.backgroundImage.height)
        if (!showResult) return
        dialogCreator.showProgressDialog(context, getString(R.string.second_screen_bg_change))
        val success = withContext(dispatchers.io) {
            CustomerFacingDisplay.setBackgroundImage(bitmap, !generalApi.isTestDrive)
        }
        // The progress dialog is dismissed before either result alert appears.
        dialogCreator.dismissCurrentDialog()

        if (success) {
            showAlertDialog(R.string.second_screen_bg_success)
        } else {
            showAlertDialog(R.string.second_screen_bg_failed)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only cancellation is filtered out; any other result code goes on to the request check.
        if (resultCode == RESULT_CANCELED) return

        when (requestCode) {
            // Request code 1 is the only one handled; others are ignored.
            1 -> {
                handleSelectedImage()
            }
        }
    }

    private fun handleSelectedImage() {
        // Checked before decoding: a 5,000,000-byte file exceeds 4,000,000, shows the too-big
        // alert, and returns without deleting or renaming, so the same path is reused.
        if (this.temporaryImageFile.length() > MAX_IMAGE_BYTES) {
            showAlertDialog(R.string.second_screen_bg_too_big)
            return
        }
        lifecycleScope.launch {
            // decodeFile returns null when the file can't be decoded, and applyBackground takes a
            // non-null Bitmap, so an unreadable file shows the failed alert instead.
            val bitmap = BitmapFactory.decodeFile(this@SecondScreenSettingsActivity.temporaryImageFile.absolutePath)
            if (bitmap != null) applyBackground(bitmap) else showAlertDialog(R.string.second_screen_bg_failed)
            // Runs after applyBackground finishes, so the bitmap is sent before its source file
            // goes away.
            this@SecondScreenSettingsActivity.temporaryImageFile.delete()
            this@SecondScreenSettingsActivity.temporaryImageFile = fileApi.getCacheFile("${TEMPORARY_IMAGE_PREFIX}${System.currentTimeMillis()}.$TEMPORARY_IMAGE_EXTENSION")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // delete returns false when no file exists at the current path, so the log appears only
        // when something was removed.
        if (this.temporaryImageFile.delete()) {
            NABLog.d(TAG, "Deleted temporary image file")
        }
    }

    companion object {
        private val TAG = SecondScreenSettingsActivity::class.simpleName

        private const val TEMPORARY_IMAGE_PREFIX = "temporary-bg-"
        private const val TEMPORARY_IMAGE_EXTENSION = "png"
        private const val MAX_IMAGE_BYTES = 4_000_000L
    }
}
