package com.jalrorex.helpers

import android.content.DialogInterface

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.jalrorex.core.UICoreActivity
import com.jalrorex.interfaces.IUICoreFragmentHelper

/**
 * Helper class that provides UI helper methods to Fragments
 * by delegating to their parent Activity's UI methods
 *
 * This class works in conjunction with [IUICoreFragmentHelper]
 * to provide a consistent UI interface across Fragments and Activities
 */
open class UICoreFragmentHelper(private val fragment: Fragment) : IUICoreFragmentHelper {

    override fun getFragment(): Fragment = fragment

    /**
     * Shows an alert dialog with a message from resources
     *
     * @param messageResId Resource ID for the message string
     */
    override fun showAlertDialog(messageResId: Int) {
        (fragment.activity as? UICoreActivity)?.showAlertDialog(messageResId)
    }

    /**
     * Shows a processing dialog with the specified message
     *
     * @param messageResId Resource ID for the message string
     */
    override fun showProcessingDialog(messageResId: Int) {
        (fragment.activity as? UICoreActivity)?.showProcessingDialog(
            (fragment.activity as? UICoreActivity)?.getString(messageResId) ?: ""
        )
    }

    /**
     * Shows a snack bar with the given message and duration.
     *
     * @param messageResId     The message to show on the snackbar.
     * @param snackBarDuration The duration for which the snack bar should be visible.
     * @return A `Snackbar` instance, or `null` if the `activity` is not a `UICoreActivity`.
     */
    override fun showSnackBar(messageResId: Int, snackBarDuration: Int): Snackbar? {
        // Every method here resolves the host the same way: when the fragment is detached
        // (activity is null) or the host is not a UICoreActivity, the safe cast yields null and
        // the call does nothing. There is no exception and no fallback UI. This is the only method
        // that reports that outcome, by returning null instead of a Snackbar, so callers that need
        // the Snackbar must handle null.
        return (fragment.activity as? UICoreActivity)?.showSnackBar(messageResId, snackBarDuration)
    }


    /**
     * Shows a snack bar with message from the given string resource
     *
     * @param messageResId Resource ID for the message string
     */
    override fun showSnackBarMessage(messageResId: Int) {
        (fragment.activity as? UICoreActivity)?.showSnackBarMessageLong(messageResId)
    }

    /**
     * Shows a snack bar with the given message
     *
     * @param stringResource The message text
     */
    override fun showSnackBarMessage(stringResource: String) {
        (fragment.activity as? UICoreActivity)?.showSnackBarMessageLong(stringResource)
    }

    /**
     * Shows an alert dialog with both title and message from resources
     *
     * @param titleResId   Resource ID for the title string
     * @param messageResId Resource ID for the message string
     */
    override fun showAlertDialog(titleResId: Int, messageResId: Int) {
        (fragment.activity as? UICoreActivity)?.showAlertDialog(titleResId, messageResId)
    }

    /**
     * Shows an alert dialog with title and message strings
     *
     * @param title   Title text for the dialog
     * @param message Message text for the dialog
     */
    override fun showAlertDialog(title: String, message: String) {
        (fragment.activity as? UICoreActivity)?.showAlertDialog(title, message)
    }

    /**
     * Shows an alert dialog with a custom click listener and title and message from resources.
     *
     * @param titleStrResId Resource ID for the title string
     * @param msgStrResId   Resource ID for the message string
     * @param listener      Click listener to handle dialog button actions
     */
    override fun showAlertDialog(
        titleStrResId: Int, msgStrResId: Int, listener: DialogInterface.OnClickListener?
    ) {
        (fragment.activity as? UICoreActivity)?.showAlertDialog(
            titleStrResId, msgStrResId, listener
        )
    }

    /**
     * Shows an alert dialog with a custom click listener.
     * Nothing is shown when the message is null.
     *
     * @param title     Title text for the dialog
     * @param msgString Message text for the dialog
     * @param listener  Click listener to handle dialog button actions
     */
    override fun showAlertDialog(
        title: String?, msgString: String?, listener: DialogInterface.OnClickListener?
    ) {
        // A null message means no dialog is shown at all, even when a title or listener is given,
        // and the listener is never invoked. A null title is passed through unchanged. An empty
        // message string is not null, so it still shows a dialog.
        if (msgString != null) {
            (fragment.activity as? UICoreActivity)?.showAlertDialog(title, msgString, listener)
        }
    }

    /**
     * Shows an alert dialog with title, message and button texts from resources
     *
     * @param titleStrResId            Resource ID for the title string
     * @param msgStrResId              Resource ID for the message string
     * @param positiveBtnResId         Resource ID for the positive button text
     * @param negativeBtnResId         Resource ID for the negative button text
     * @param isCancelable             Whether the dialog can be dismissed
     * @param positiveBtnClickListener Click listener for the positive button
     * @param negativeBtnClickListener Click listener for the negative button
     */
    override fun showAlertDialog(
        titleStrResId: Int,
        msgStrResId: Int,
        positiveBtnResId: Int,
        negativeBtnResId: Int,
        isCancelable: Boolean,
        positiveBtnClickListener: DialogInterface.OnClickListener?,
        negativeBtnClickListener: DialogInterface.OnClickListener?
    ) {
        (fragment.activity as? UICoreActivity)?.showAlertDialog(
            titleStrResId,
            msgStrResId,
            positiveBtnResId,
            negativeBtnResId,
            isCancelable,
            positiveBtnClickListener,
            negativeBtnClickListener
        )
    }

    /**
     * Shows a fully customizable alert dialog with multiple configuration options.
     *
     * @param titleStrResource      Resource ID for the title string
     * @param msgStrResource        Resource ID for the message string
     * @param positiveBtnResource   Resource ID for the positive button text
     * @param negativeBtnResource   Resource ID for the negative button text
     * @param neutralBtnResource    Resource ID for the neutral button text
     * @param positiveClickListener Listener for positive button clicks
     * @param negativeClickListener Listener for negative button clicks
     * @param iconRes               Resource ID for dialog icon
     * @param isCancelable          Whether the dialog can be dismissed
     * @param gravity               Gravity for dialog positioning
     * @param dialogTheme           Theme style for the dialog
     * @param showIcon              Whether to show the dialog icon
     */
    override fun showAlertDialog(
        titleStrResource: Int,
        msgStrResource: Int,
        positiveBtnResource: Int,
        negativeBtnResource: Int,
        neutralBtnResource: Int,
        positiveClickListener: DialogInterface.OnClickListener?,
        negativeClickListener: DialogInterface.OnClickListener?,
        @DrawableRes iconRes: Int,
        isCancelable: Boolean,
        gravity: Int,
        @StyleRes dialogTheme: Int,
        showIcon: Boolean
    ) {
        (fragment.activity as? UICoreActivity)?.showAlertDialog(
            titleStrResource,
            msgStrResource,
            positiveBtnResource,
            negativeBtnResource,
            neutralBtnResource,
            positiveClickListener,
            negativeClickListener,
            iconRes,
            isCancelable,
            gravity,
            dialogTheme,
            showIcon
        )
    }

    /**
     * Shows a fully customizable alert dialog
     *
     * @param titleText                    Title text for the dialog
     * @param msgText                      Message text for the dialog
     * @param positiveBtnText              Text for the positive button
     * @param negativeBtnText              Text for the negative button
     * @param positiveBtnClickListener     Click listener for the positive button
     * @param negativeBtnClickListener     Click listener for the negative button
     * @param isCancelable                 Whether the dialog can be dismissed
     */
    override fun showAlertDialog(
        titleText: String?,
        msgText: String,
        positiveBtnText: String,
        negativeBtnText: String?,
        isCancelable: Boolean,
        positiveBtnClickListener: DialogInterface.OnClickListener?,
        negativeBtnClickListener: DialogInterface.OnClickListener?
    ) {
        (fragment.activity as? UICoreActivity)?.showAlertDialog(
            titleText,
            msgText,
            positiveBtnText,
            negativeBtnText,
            isCancelable,
            positiveBtnClickListener,
            negativeBtnClickListener
        )
    }


    /**
     * Closes any currently shown progress dialog
     */
    override fun closeProgressDialog() {
        (fragment.activity as? UICoreActivity)?.dismissProcessingDialog()
    }
}
