package com.jalrorex.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * As a lifecycle observer, an implementation can tie dialog dismissal to its owner's lifecycle
 * events.
 */
interface CommonDialogCreator: DefaultLifecycleObserver {

    /**
     * Dismiss the dialog currently being shown
     */
    fun dismissCurrentDialog()

    /**
     * Show a basic alert dialog
     *
     * @param context activity context
     * @param message message to display
     * @param cancelable 'true' if dialog is cancelable
     * @param listener listener for OK button
     */
    fun showBasicDialog(context: Activity,
                        title: String?,
                        message: String,
                        cancelable: Boolean,
                        listener: DialogInterface.OnClickListener?)

    /**
     * Show a noninteractive progress dialog
     *
     * @param context activity context
     * @param message message to display
     */
    fun showProgressDialog(context: Context,
                           message: String,
                           title: String? = null)

    /**
     * Show a basic alert dialog (can use any context)
     *
     * @param context non-activity context
     * @param message message to display
     * @param cancelable 'true' if dialog is cancelable
     * @param listener listener for OK button
     */
    fun showBasicDialog(context: Context,
                        message: String,
                        cancelable: Boolean,
                        listener: DialogInterface.OnClickListener?)

    /**
     * Show a basic alert dialog (can use any context)
     *
     * @param context non-activity context
     * @param message message to display
     * @param cancelable 'true' if dialog is cancelable
     * @param listener listener for OK button
     */
    fun showBasicDialog(context: Context,
                        title: String?,
                        message: String,
                        buttonText: String,
                        cancelable: Boolean,
                        listener: DialogInterface.OnClickListener?)

    /**
     * Show a basic alert dialog (can use any context)
     *
     * @param context non-activity context
     * @param message message to display
     * @param cancelable 'true' if dialog is cancelable
     * @param positiveListener listener for positive button
     * @param negativeListener listener for negative button
     */
    fun showBasicDialog(context: Context,
                        title: String?,
                        message: String,
                        positiveButtonText: String,
                        negativeButtonText: String?,
                        cancelable: Boolean,
                        positiveListener: DialogInterface.OnClickListener?,
                        negativeListener: DialogInterface.OnClickListener?,
    )
}
