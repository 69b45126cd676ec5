/*
 * Closes the quick-item dialog; the save-result handler calls it on the main dispatcher.
 */
package com.jalrorex.ui.navigation

import android.app.AlertDialog

internal fun addQuickItemDismissDialog(dialog: AlertDialog) {
    dialog.dismiss()
}
