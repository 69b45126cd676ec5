/*
 * Holds one dialog at a time. Assigning currentDialog dismisses the previous dialog if it is
 * showing, and each dismissal leaves a breadcrumb in bugTracker. showDialog builds an AlertDialog
 * whose button listeners are wrapped so that they breadcrumb the chosen option. progressDialog
 * builds a spinner ProgressDialog. currentDialogId labels breadcrumbs with the dialog's title, or
 * its message when there is no title. When the holder is added as an observer to a lifecycle,
 * onPause dismisses whatever is shown.
 */
package com.jalrorex.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jalrorex.R
import com.jalrorex.domain.log.BugTracker
import com.jalrorex.domain.log.NABLog

abstract class DialogHolder(protected val bugTracker: BugTracker) : DefaultLifecycleObserver {

    /**
     * The reason is used only in the breadcrumb text written by dismissDialog.
     */
    enum class DialogDismissReason {
        LifeCycleOwnerPaused,
        ShowAnotherDialog,
        None
    }

    // Dismisses the dialog being shown before it is replaced
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    var currentDialog: Dialog? = null
        /**
         * Every assignment, including null, dismisses the old dialog when it is showing.
         * IllegalArgumentException, which dismiss can throw once the window is detached, is logged
         * differently from other exceptions.
         */
        @Synchronized
        set(value) {
            if (field?.isShowing == true) {
                "DialogHolder setter calling dismiss"
                    .also(bugTracker::breadcrumb)
                    .let {
                        try {
                            field?.dismiss()
                        } catch (throwable: IllegalArgumentException) {
                            NABLog.e(it, throwable)
                        } catch (throwable: Exception) {
                            NABLog.e(it, throwable, true)
                        }
                    }
            }
            field = value
        }

    var currentDialogId: String? = null
        @Synchronized
        set(value) {
            field = value
        }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun dismissDialog(reason: DialogDismissReason = DialogDismissReason.None) {
        currentDialogId?.let { bugTracker.breadcrumb("DialogHolder: Dismissing dialog \"$it\". reason=$reason") }
            ?: bugTracker.breadcrumb("DialogHolder: Dismissing dialog, but no dialog id set. reason=$reason")
        currentDialogId = null
        // Setting the field to null runs the setter, which performs the actual dismiss.
        currentDialog = null
    }

    override fun onPause(owner: LifecycleOwner) {
        dismissDialog(DialogDismissReason.LifeCycleOwnerPaused)
    }

    fun progressDialog(
        context: Context,
        message: String,
        title: String? = null
    ) {
        currentDialog?.takeIf { it.isShowing }?.let {
            dismissDialog(DialogDismissReason.ShowAnotherDialog)
        }
        val progressDialog = ProgressDialog(context).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(message)
            // The progress dialog is never cancelable, so only dismissDialog or a later dialog
            // removes it.
            setCancelable(false)
            title?.let { setTitle(it) }
        }
        // For example, with title null and message "Loading", the id becomes "Loading".
        currentDialogId = title ?: message
        currentDialog = progressDialog
        progressDialog.show()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun showDialog(
        context: Context,
        message: String,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener? = null,
        title: String? = null,
        positiveText: String? = null,
        negativeText: String? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        view:View? = null
    ) {
        run {
            // A non-Activity context yields false, so the dialog is still attempted. A finishing
            // or destroyed Activity returns early and leaves the current dialog untouched.
            val activity = context as? Activity ?: return@run false
            activity.isFinishing || activity.isDestroyed
        }.let {
            if (it) {
                NABLog.d(
                    TAG,
                    "showDialog can't complete " +
                            "isFinishing=${(context as? Activity)?.isFinishing} " +
                            "isDestroyed=${(context as? Activity)?.isDestroyed}"
                )
                return
            }
        }
        currentDialog?.takeIf(Dialog::isShowing)?.run {
            dismissDialog(DialogDismissReason.ShowAnotherDialog)
        }

        val alertId = title ?: message
        val positiveButtonText = positiveText ?: context.getString(R.string.ok)
        // With a null listener the positive button gets no click listener, but still closes the
        // dialog.
        val completeListener: DialogInterface.OnClickListener? = listener?.let {
            DialogInterface.OnClickListener { dialog, which ->
                bugTracker.breadcrumb(
                    "DialogHolder: positive option \"$positiveButtonText\" " +
                            "selected for $alertId"
                )
                it.onClick(dialog, which)
            }
        }
        // The wrapper exists whenever negativeText is non-null, even with a null negativeListener,
        // so every negative tap is breadcrumbed.
        val compNegListener: DialogInterface.OnClickListener? = negativeText?.let {
            DialogInterface.OnClickListener { dialog, which ->
                bugTracker.breadcrumb(
                    "DialogHolder: negative option \"$it\" selected for $alertId"
                )
                negativeListener?.onClick(dialog, which)
            }
        }
        val builder = AlertDialog.Builder(context).apply {
            setCancelable(cancelable)
            title?.let { setTitle(it) }
            // A custom title view, when given, is set after setTitle and takes the title area.
            view?.let { setCustomTitle(it) }
            setMessage(message)
            setPositiveButton(positiveButtonText, completeListener)
            negativeText?.let { setNegativeButton(it, compNegListener) }
        }
        currentDialogId = alertId
        val dialog = builder.show()
        // Touch-outside cancellation follows the same cancelable flag as the back button.
        dialog.setCanceledOnTouchOutside(cancelable)
        // Any earlier showing dialog was already cleared at the dismissDialog call above, so this
        // assignment only stores the new one.
        currentDialog = dialog
    }

    companion object {
        private val TAG = DialogHolder::class.java.simpleName
    }
}
