package com.jalrorex.core_ui.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * This utility class allows the client code to shows various dialog box
 */
@Suppress("unused")
interface CommonDialogCreator: DefaultLifecycleObserver {
    /**
     * Dismisses the current dialog on the screen. This method is useful if the code that shows the dialog is not
     * at the same screen as code trying to dismiss the dialog. For example, a presenter shows some dialog
     * and view dismisses it.
     */
    fun dismissCurrentDialog()

    /**
     * Shows a dialog box with the given title, message, buttonText, negativeButtonText, cancelable, listener
     * @param context the activity
     * @param title an optional title. If null, uses message as the title
     * @param message the message to display
     * @param buttonText the text of the positive button
     * @param negativeButtonText the text of the optional negative button. If null, no negative button will displayed
     * @param cancelable a flag to indicate if the dialog is cancelable
     * @param listener the listener to the positive button pressed
     * @param negativeListener the listener to the negative button pressed
     */
    fun showBasicDialog(
            context: Context, title: String?, message: String, buttonText: String,
            negativeButtonText: String?, cancelable: Boolean,
            listener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    )

    /**
     * Shows a dialog box with the given message and other specified params
     * @param context the activity
     * @param title an optional title. If null, uses message as the title
     * @param message the message to display
     * @param buttonText the text of the positive button
     * @param cancelable a flag to indicate if the dialog is cancelable
     * @param listener the listener to the positive button pressed
     */
    fun showBasicDialog(
            context: Context, title: String?, message: String, buttonText: String,
            cancelable: Boolean, listener: DialogInterface.OnClickListener?
    )

    /**
     * Shows a dialog box with the given title and message and other specified params
     * @param context the activity
     * @param message the message to display
     * @param cancelable a flag to indicate if the dialog is cancelable
     * @param listener the listener to the positive button pressed
     */
    fun showBasicDialog(
            context: Context, message: String, cancelable: Boolean,
            listener: DialogInterface.OnClickListener?
    )

    /**
     * Shows a dialog box with the given message and listener.
     * For informational messages use the above method.
     * @param title an optional title. If null, uses message as the title.
     */
    fun showBasicDialog(
            context: Activity, title: String?, message: String, cancelable: Boolean,
            listener: DialogInterface.OnClickListener?
    )

    /**
     * Displays a progress dialog (in order to see on the screen when we call this function the app should be
     * in the foreground, otherwise the dialog won't be displayed).
     *
     * @param context      the applications context
     * @param message      the message to disply in the progress dialog
     * @param title        the title to display in the progress dialog. Can be null.
     * @param cancelable   specifies whether the Dialog should be cancelable or not
     * @param onCancelTask a Runnable Task that will be executed on cancel. Can be null
     */
    fun showProgressDialog(
            context: Context, message: String, title: String? = null,
            cancelable: Boolean = false, onCancelTask: Runnable? = null)

    /**
     * Updates the message for an already displayed progress dialog.
     * @param message The message to update
     */
    fun updateProgressMessage(message: String)
}
