/*
 * Keeps at most one progress dialog per activity by storing a ProgressDialogWrapper in the window
 * decor view's tag under R.id.tag_progress_dialog. showProgressDialog dismisses any visible
 * dialog, inflates the layout, builds and shows a Material dialog, then stores it in that tag.
 * dismissProgressDialog, isProgressDialogVisible and updateProgressMessage all read the dialog
 * back from the tag. Activities that are a LifecycleOwner also get an observer that dismisses the
 * dialog on destroy.
 */
@file:JvmName("ProgressDialogExt")

package com.jalrorex.core_ui.extension

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalrorex.core_ui.R

private fun findProgressDialogWrapper(activity: Activity): ProgressDialogWrapper? =
    activity.window.decorView.getTag(R.id.tag_progress_dialog) as? ProgressDialogWrapper

private fun storeProgressDialogWrapper(activity: Activity, progressDialogWrapper: ProgressDialogWrapper?) {
    activity.window.decorView.apply {
        setTag(R.id.tag_progress_dialog, progressDialogWrapper)
    }
}

fun Activity.dismissProgressDialog() {
    findProgressDialogWrapper(this)?.let { wrapper ->
        if (wrapper.dialog.isShowing) {
            wrapper.dialog.dismiss()
        }
    }
    // The tag is cleared even when the dialog was not showing, so no reference to a stale dialog
    // stays on the decor view.
    storeProgressDialogWrapper(this, null)
}

fun ifTextBlankOrNullSetViewGone(view: TextView?, text: String?) {
    if (text.isNullOrBlank()) {
        // Only a VISIBLE view is hidden and cleared; an INVISIBLE or GONE view keeps its old text.
        if (view?.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.text = null
        }
    } else {
        view?.text = text
        view?.visibility = View.VISIBLE
    }
}

fun Activity.isProgressDialogVisible(): Boolean {
    val dialog = findProgressDialogWrapper(this)?.dialog
    return dialog?.isShowing ?: false
}

fun Activity.showProgressDialog(
    title: String? = null,
    message: String,
    cancelable: Boolean = false,
    onCancel: Runnable? = null
) {
    if (isProgressDialogVisible()) {
        dismissProgressDialog()
    }
    val inflater = LayoutInflater.from(this)
    val dialogView = inflater.inflate(R.layout.material_progress_dialog, null, false)
    val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
    val messageTextView = dialogView.findViewById<TextView>(R.id.messageTextView)
    // A null or blank title hides the title view, so the dialog shows only the message.
    titleTextView?.let { ifTextBlankOrNullSetViewGone(it, title) }
    messageTextView?.text = message
    val dialog = MaterialAlertDialogBuilder(this)
        .setView(dialogView)
        .setCancelable(cancelable)
        .create()
    onCancel?.let { runnable ->
        dialog.setOnCancelListener {
            runnable.run()
        }
    }
    dialog.setCanceledOnTouchOutside(cancelable)
    dialog.show()
    storeProgressDialogWrapper(this, ProgressDialogWrapper(dialog))
    // The observer removes itself after dismissing. An activity that is not a LifecycleOwner gets
    // no automatic cleanup and must call dismissProgressDialog itself.
    if (this is LifecycleOwner) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                dismissProgressDialog()
                lifecycle.removeObserver(this)
            }
        })
    }
}

/**
 * A function that can be used as long as the progress dialog is visible. It will update the message that the dialog/popup shows
 * @param message String
 */
fun Activity.updateProgressMessage(message: String) {
    // This does nothing once dismissProgressDialog has cleared the tag, or before any dialog has
    // been shown.
    findProgressDialogWrapper(this)?.dialog?.let {
        val messageTextView = it.findViewById<TextView>(R.id.messageTextView)
        messageTextView?.text = message
    }
}
