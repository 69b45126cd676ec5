/*
 * Implements CommonDialogCreator by forwarding each call to DialogHolder's showDialog,
 * progressDialog or dismissDialog. All dialogs therefore share the holder's single currentDialog
 * slot, replace one another, and are dismissed on pause. Parameter order differs between the two
 * layers: the holder takes the title after the listener.
 */
package com.jalrorex.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.jalrorex.domain.log.BugTracker

class DialogCreator(bugTracker: BugTracker) : DialogHolder(bugTracker), CommonDialogCreator {

    val TAG = DialogCreator::class.java.simpleName

    override fun dismissCurrentDialog() {
        dismissDialog()
    }

    override fun showBasicDialog(context: Activity, title: String?, message: String, cancelable: Boolean,
                                 listener: DialogInterface.OnClickListener?
    ) {
        // The Activity overload passes a title but no button text, so the button falls back to
        // R.string.ok.
        showDialog(context, message, cancelable, listener, title)
    }

    override fun showProgressDialog(context: Context, message: String, title: String?
    ) {
        progressDialog(context, message, title)
    }

    override fun showBasicDialog(context: Context, message: String, cancelable: Boolean,
                                 listener: DialogInterface.OnClickListener?
    ) {
        // No title and no button text are passed, so the dialog shows only the message and an OK
        // button.
        showDialog(context, message, cancelable, listener)
    }

    override fun showBasicDialog(context: Context, title: String?, message: String, buttonText: String,
                                 cancelable: Boolean, listener: DialogInterface.OnClickListener?
    ) {
        showDialog(context, message, cancelable, listener, title, buttonText)
    }

    override fun showBasicDialog(context: Context, title: String?, message: String, positiveButtonText: String,
                                 negativeButtonText: String?, cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) {
        // These are positional arguments: positiveListener fills the holder's listener parameter,
        // and negativeButtonText becomes negativeText, which decides whether a negative button
        // exists.
        showDialog(
            context,
            message,
            cancelable,
            positiveListener,
            title,
            positiveButtonText,
            negativeButtonText,
            negativeListener
        )
    }
}
