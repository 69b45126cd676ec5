/*
 * A dialog fragment that cannot be cancelled by the user and shows a status line, a progress line
 * and an optional cancel button. Each property setter stores its value and tries to push it into
 * the bound view at once, ignoring any exception. onViewCreated then copies the stored values into
 * the views, so the properties can be set before the dialog is shown.
 */
package com.jalrorex.cardreader

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.DialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.ProgressDialogBinding
import com.jalrorex.presentation.util.dimensionPixelSize
import com.jalrorex.presentation.util.viewBinding

/**
 * A dialog to blowout to the user what is currently happening.
 *
 */
class ProgressStatusDialog : DialogFragment(R.layout.progress_dialog) {
    private val binding by viewBinding(ProgressDialogBinding::bind)

    var statusText = ""
        set(fileName) {
            field = fileName
            // If the view update throws, the stored field still reaches the view later through
            // onViewCreated.
            try {
                binding.progressFile.text = fileName
            } catch (e: Exception) { /*no-op*/
            }
        }

    var progressText = ""
        set(progressPercent) {
            field = progressPercent
            try {
                // Progress text is made visible only here; onViewCreated sets its text but leaves
                // its visibility as it is.
                binding.progressText.visibility = View.VISIBLE
                binding.progressText.text = progressPercent
            } catch (e: Exception) { /*no-op*/
            }
        }

    var showCancel = false
        set(showCancel) {
            field = showCancel
            try {
                binding.cancelButton.visibility =
                    if (field) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            } catch (e: Exception) { /*no-op*/
            }
        }

    var progressDialogCancelledListener: ProgressDialogCancelledListener? = null
        set(listener) {
            field = listener
            // Assigning any listener, even null, turns showCancel on.
            showCancel = true
        }

    /**
     * On resume, we need to manually readjust the size of the dialog.
     */
    override fun onResume() {
        super.onResume()
        try {
            // Both branches give the two_hundred_small dimension. A missing activity or window
            // makes the !! throw, and the catch below only logs.
            val width: Int =
                if (activity?.resources?.displayMetrics!!.widthPixels > DIALOG_MAX_WIDTH) {
                    val height = activity?.resources?.displayMetrics!!.heightPixels
                    requireContext().dimensionPixelSize(R.dimen.two_hundred_small)
                } else {
                    requireContext().dimensionPixelSize(R.dimen.two_hundred_small)
                }
            val window = dialog?.window!!
            // Only the width changes; the height the window already has is kept.
            window.setLayout(width, window.attributes.height)
            window.setGravity(Gravity.CENTER)
        } catch (e: Exception) {
            NABLog.d("Unable to reset dialog dimensions")
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog is closed only by code, not by the back button or a tap outside it.
        isCancelable = false
        binding.progressFile.text = statusText
        binding.progressText.text = progressText
        binding.cancelButton.visibility =
            if (!showCancel) {
                View.GONE
            } else {
                View.VISIBLE
            }
        binding.cancelButton.setOnClickListener {
            // The click calls the listener only and does not dismiss the dialog.
            progressDialogCancelledListener?.onProgressDialogCancelled()
        }
    }

    companion object {
        /**
         * Compared against displayMetrics.widthPixels, so this value is in pixels.
         */
        private const val DIALOG_MAX_WIDTH = 480
    }
}
