/*
 * Holds what a snackbar shows and displays it over a view binding's root. The message is resolved
 * against that root's context, and the optional callback is attached before show.
 */
package com.jalrorex.presentation.model

import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.jalrorex.presentation.string.ContextString

data class SnackbarContent(
    val message: ContextString,
    val duration: Int = Snackbar.LENGTH_SHORT,
    val maxLines: Int = 5,
    val callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null
) {

    fun display(viewBinding: ViewBinding) {
        val rootView = viewBinding.root
        val context = rootView.context

        val snackbar = Snackbar.make(
            context,
            rootView,
            message.getString(context),
            duration
        ).apply {
            // A zero or negative maxLines leaves the snackbar's own line limit in place.
            if (maxLines > 0) {
                setTextMaxLines(maxLines)
            }
            callback?.let { addCallback(it) }
        }

        snackbar.show()
    }
}
