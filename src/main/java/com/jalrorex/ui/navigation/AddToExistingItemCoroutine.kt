/*
 * Handles the save result for adding a barcode to an existing item. It never switches dispatchers,
 * so every step runs on the caller's context.
 */
package com.jalrorex.ui.navigation

import android.app.AlertDialog
import com.jalrorex.api.model.InventoryItem
import java.util.Vector

internal suspend fun addToExistingItemCoroutine(value: Any?, dialog: AlertDialog, activity: HomeActivity, barcode: String, needToSaveItem: Boolean, matchedItem: InventoryItem?) {
    @Suppress("UNCHECKED_CAST")
    val wasSuccess = (value as Vector<Boolean>)[0]
    // The dialog closes in both outcomes, unlike the quick-item path, which closes it only on
    // success.
    if (dialog.isShowing) { dialog.dismiss() }
    if (wasSuccess) {
        activity.addBarcodeItemToCart(barcode)
        addQuickItemRefreshAndNotify(activity, needToSaveItem)
    } else {
        // The existing item is kept when its save fails.
        activity.killDialog()
        activity.showUnableToSaveInventoryDialog()
    }
}
