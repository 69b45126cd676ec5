/*
 * Acts on the save result for a new quick item. On success it closes the dialog and adds the
 * barcode on the io dispatcher, then refreshes on main. On failure it deletes the item and reports
 * the error.
 */
package com.jalrorex.ui.navigation

import android.app.AlertDialog
import com.jalrorex.api.model.InventoryItem
import java.util.Vector
import kotlinx.coroutines.withContext

internal suspend fun addQuickItemCoroutine(value: Any?, dialog: AlertDialog, activity: HomeActivity, quickItem: InventoryItem, barcode: String, needToSaveItem: Boolean) {
    val wasSuccess: Boolean
    // The first element of the result tells whether the item was saved
    @Suppress("UNCHECKED_CAST")
    wasSuccess = (value as Vector<Boolean>)[0]
    if (wasSuccess) {
        if (dialog.isShowing) {
            withContext(activity.dispatchers.main) { addQuickItemDismissDialog(dialog) }
        }
        withContext(activity.dispatchers.io) { addQuickItemAddBarcodeItem(activity, barcode) }
        withContext(activity.dispatchers.main) {
            addQuickItemRefreshAndNotify(activity, needToSaveItem)
        }
    } else {
        // This runs on the caller's context, before the error dialog is shown on main.
        activity.inventoryApi.deleteItem(quickItem)
        withContext(activity.dispatchers.main) { addQuickItemShowUnableToSave(activity) }
    }
}
