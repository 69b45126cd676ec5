/*
 * Implements CommonDialogCreator by forwarding each call to DialogHolder, which owns the single
 * stored dialog and its id. Every show call goes through showDialog or progressDialog, which skip
 * inactive contexts, dismiss any showing dialog and then store the new one, so only the latest
 * dialog is tracked.
 */
package com.jalrorex.core_ui.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.jalrorex.core.log.BugTracker

/**
 * This utility class allows the client code to shows various dialog box
 */
@Suppress("unused")
class DialogCreator constructor(bugTracker: BugTracker)
    :
        DialogHolder(bugTracker), CommonDialogCreator {

    val TAG = DialogCreator::class.java.simpleName

    override fun dismissCurrentDialog() {
        // Passes reason None, so the breadcrumb records no lifecycle cause; the stored id and
        // dialog are both cleared.
        dismissDialog()
    }

    override fun showBasicDialog(
        context: Context,
        title: String?, message: String,
        buttonText: String, negativeButtonText: String?,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) {
        // The listener is passed by position as the fourth argument; view null adds no custom
        // title, and a null negativeButtonText adds no negative button.
        showDialog(
            context, message = message, cancelable = cancelable, listener,
            title = title,
            positiveText = buttonText,
            negativeText = negativeButtonText,
            negativeListener = negativeListener,
            view = null
        )
    }

    override fun showBasicDialog(
        context: Context,
        title: String?,
        message: String,
        buttonText: String,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ) {
        showDialog(
            context, message = message, cancelable = cancelable, listener,
            title = title,
            positiveText = buttonText
        )
    }

    override fun showBasicDialog(
        context: Context,
        message: String,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ) {
        // With no title, showDialog uses the message as the dialog id and the positive label falls
        // back to string.ok.
        showDialog(context, message = message, cancelable = cancelable, listener)
    }

    override fun showBasicDialog(
        context: Activity,
        title: String?,
        message: String,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ) {
        showDialog(context, message = message, cancelable = cancelable, listener, title = title)
    }

    override fun showProgressDialog(
        context: Context,
        message: String,
        title: String?,
        cancelable: Boolean,
        onCancelTask: Runnable?
    ) {
        progressDialog(context = context, message = message, title = title, cancelable = cancelable, onCancel = onCancelTask)
    }

    override fun updateProgressMessage(message: String) {
        // Does nothing unless the stored dialog is showing, and changes text only if that dialog
        // has a view with id messageTextView.
        updateProgressDialogMessage(message)
    }
}
