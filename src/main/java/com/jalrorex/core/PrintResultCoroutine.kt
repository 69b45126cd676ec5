/*
 * Shows a short snackbar with the print success or print error text, chosen by the flag passed in.
 */
package com.jalrorex.core

import com.jalrorex.panywhere.presentation.R

internal class PrintResultCoroutine(private val activity: BaseReaderActivity, private val success: Boolean) {
    suspend operator fun invoke() {
        val text = if (success) activity.getString(R.string.print_success) else activity.getString(
            R.string.print_error)
        activity.showSnackBarMessageShort(text)
    }
}
