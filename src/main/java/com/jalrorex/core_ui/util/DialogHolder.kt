package com.jalrorex.core_ui.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalrorex.core.log.BugTracker
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.R

/**
 * This utility class allows the client code to shows various dialog box
 */
@Suppress("unused")
abstract class DialogHolder constructor(protected val bugTracker: BugTracker): DefaultLifecycleObserver{

    enum class DialogDismissReason {
        /**
         * Dialog was dismissed because the LifeCycleOwner was paused: see onPause()
         */
        LifeCycleOwnerPaused,

        /**
         * Dialog was dismissed because the LifeCycleOwner was being destroyed: see onDestroy()
         */
        LifeCycleOwnerDestroyed,

        /**
         * Dialog was dismissed in anticipation of another one being displayed
         */
        ShowAnotherDialog,
        None;
    }

    /**
     * The dialog currently held by this class. It could be null.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting(otherwise= VisibleForTesting.PROTECTED)
    var currentDialog: Dialog? = null
        /**
         * Setting a new value, including null, first dismisses the held dialog if it is showing,
         * so dismissDialog works just by assigning null.
         */
        @Synchronized
        set(newCurrentDialog) {
            // dismiss the other dialog if it is still showing before storing a new one
            if (currentDialog?.isShowing == true) {
                bugTracker.breadcrumb("DialogHolder setter calling dismiss")
                try {
                    currentDialog?.dismiss()
                } catch (iAE: IllegalArgumentException) {
                    NABLog.e("DialogHolder setter calling dismiss", iAE)
                } catch (ex: Exception) {
                    NABLog.e("DialogHolder setter calling dismiss", ex, true)
                }
            }
            // store the dialog we last tried to show
            field = newCurrentDialog
        }

    /**
     * The current dialog's Id
     */
    var currentDialogId: String? = null
        /**
         * Synchronized so it takes the same lock as the currentDialog setter.
         */
        @Synchronized
        set(dialogId) {
            field = dialogId
        }

    /**
     * Dismissing on pause means a dialog never survives the owner going into the background; it
     * has to be shown again after resume.
     */
    override fun onPause(owner: LifecycleOwner) {
        dismissDialog(DialogDismissReason.LifeCycleOwnerPaused)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        dismissDialog(DialogDismissReason.LifeCycleOwnerDestroyed)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun dismissDialog(reason: DialogDismissReason = DialogDismissReason.None) {
        // The breadcrumb is logged even when nothing is held, so pause and destroy always leave a
        // trace.
        currentDialogId?.let { dialogId ->
            bugTracker.breadcrumb("DialogHolder: Dismissing dialog \"$dialogId\". reason=$reason")
        } ?: bugTracker.breadcrumb("DialogHolder: Dismissing dialog, but no dialog id set. reason=$reason")

        // clear the current dialog id
        currentDialogId = null
        // remove the current dialog from the store
        currentDialog = null
    }

    private fun bindTextView(textView: TextView?, text: String?) {
        // display the text view only if it's supplied in the input otherwise hide textview
        if (text.isNullOrBlank()) {
            // hide textview if it hasn't been hidden
            if (textView?.visibility == View.VISIBLE) {
                // Text is cleared only when the view was visible; an already hidden view keeps any
                // old text.
                textView.visibility = View.GONE
                textView.text = null
            }
        } else {
            textView?.text = text
            textView?.visibility = View.VISIBLE
        }
    }

    protected fun updateProgressDialogMessage(message: String) {
        // Only a dialog that is showing is updated; a progress dialog that was dismissed is
        // ignored without notice.
        if (currentDialog is Dialog
            && (currentDialog as Dialog).isShowing) {

            (currentDialog as Dialog).findViewById<TextView>(R.id.messageTextView)?.apply {
                text = message
            }
        }
    }

    /**
     * Returns false if the context is an activity that is finishing or destroyed,
     * or a lifecycle owner whose current state is not at least CREATED.
     */
    private fun isContextActive(context: Context?): Boolean {
        // Activity state is checked before lifecycle state, because a finishing Activity can still
        // report an active lifecycle.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) {
            return false
        }
        /*
         * When the context is a {@link LifecycleOwner} then we must check against it's currentState.
         * We must skip drawing the layouts when the context is not active.
         * */
        return (context as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED)
            ?: true
    }

    /**
     * Displays a progress dialog (in order to see on the screen when we call this function the app should be
     * in the foreground, otherwise the dialog won't be displayed).
     *
     * @param context the applications context
     * @param message the message to disply in the progress dialog
     * @param title the title to display in the progress dialog. Can be null
     */
    fun progressDialog(
        context: Context, message: String, title: String? = null, cancelable: Boolean = false, onCancel: Runnable? = null
    ) {
        if (!isContextActive(context)) {
            NABLog.d(TAG, "progressDialog can't complete - invalid context state")
            return
        }

        // dismiss the current dialog if one exists before showing a new dialog
        if (currentDialog?.isShowing == true) {
            dismissDialog(DialogDismissReason.ShowAnotherDialog)
        }

        // Inflated with no parent, so layout params in the XML root are not applied until the
        // dialog's window holds it.
        val progressDialogView = LayoutInflater.from(context).inflate(R.layout.material_progress_dialog, null, false)
        progressDialogView.apply {
            val titleTextView = findViewById<TextView>(R.id.titleTextView)
            val messageTextView = findViewById<TextView>(R.id.messageTextView)
            titleTextView?.apply {
                bindTextView(textView = this, text = title)
            }
            messageTextView?.text = message
        }

        val dialog = MaterialAlertDialogBuilder(context)
            .setView(progressDialogView)
            .setCancelable(cancelable)
            .create()

        // The Runnable is wrapped only when given, so a null task leaves the cancel listener
        // unset.
        onCancel?.let { task ->
            dialog.setOnCancelListener {
                task.run()
            }
        }

        // Touching outside the dialog cancels it only when back-press cancelling is also allowed.
        dialog.setCanceledOnTouchOutside(cancelable)

        // set current dialog id
        // try using the title else use message
        currentDialogId = title ?: message
        // store the current dialog we're showing
        currentDialog = dialog

        dialog.show()
    }


    /**
     * Shows a dialog with the given message and specifies other dialog params.
     *
     * @param context the application's context
     * @param title an optional title to show in the dialog
     * @param message the message to show in the dialog
     * @param positiveText an optional positive button label: defaults to string.ok
     * @param negativeText an optional negative button label: if null, no negative button is shown
     * @param cancelable a flag to indicate if the dialog is cancelable
     * @param listener an optional listener to the positive button pressed
     * @param negativeListener an optional listener to the negative button pressed
     * @param view an optional custom title view
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun showDialog(
        context: Context, message: String, cancelable: Boolean,
        listener: DialogInterface.OnClickListener? = null,
        title: String? = null,
        positiveText: String? = null,
        negativeText: String? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        view: View? = null,
    ) {
        // Returning early leaves any current dialog and id in place.
        if (!isContextActive(context)) {
            NABLog.d(TAG, "showDialog can't complete - invalid context state")
            return
        }

        // dismiss the current dialog if one exists
        // before showing a new dialog
        if (currentDialog?.isShowing == true) {
            // The setter would dismiss the old dialog anyway; calling this first also clears the
            // id and logs the reason.
            dismissDialog(DialogDismissReason.ShowAnotherDialog)
        }

        // With no title, the message serves as the id and in breadcrumbs, though the dialog itself
        // shows no title.
        val titleToDisplay = title ?: message

        // set the positive text label. If a positive text label string isn't supplied use string.ok
        val positiveTextToDisplay = positiveText ?: context.getString(R.string.ok)

        // A null listener stays null, so clicking positive just closes the dialog and logs no
        // breadcrumb.
        val positiveClickListener = listener?.let {
            DialogInterface.OnClickListener { dialog, which ->
                bugTracker.breadcrumb("DialogHolder: positive option \"$positiveTextToDisplay\" selected for $titleToDisplay")
                it.onClick(dialog, which)
            }
        }
        // optionally set the negative button label and click listener
        val negativeClickListener: DialogInterface.OnClickListener? =
            if (negativeText != null) {
                // The wrapper exists even when negativeListener is null, so a negative click
                // always logs a breadcrumb.
                DialogInterface.OnClickListener { dialog, which ->
                    bugTracker.breadcrumb(
                        "DialogHolder: negative option \"$negativeText\" selected for $titleToDisplay"
                    )
                    negativeListener?.onClick(dialog, which)
                }
            } else null

        val builder = AlertDialog.Builder(context)
            builder
                .setCancelable(cancelable)
                .apply {
                    title?.let {
                        // if an optional title string is supplied set it as the dialog title
                        setTitle(it)
                    }

                    // A custom title view set after setTitle takes the place of the plain title in
                    // the header.
                    view?.let {
                        setCustomTitle(it)
                    }

                    setMessage(message)

                    // set the positive button label and click listener
                    setPositiveButton(positiveTextToDisplay, positiveClickListener)

                    // optionally set the negative button label and click listener
                    if (negativeText != null) {
                        setNegativeButton(negativeText, negativeClickListener)
                    }
                }

        // set current dialog id
        // try using the title else use message
        currentDialogId = titleToDisplay
        // setCanceledOnTouchOutside has to run after show(), because the builder has no setter for
        // it.
        val dialog = builder.show().apply {
            setCanceledOnTouchOutside(cancelable)
        }
        // store the current dialog we're showing
        currentDialog = dialog
    }

    companion object {
        private val TAG = DialogHolder::class.java.simpleName
    }
}
