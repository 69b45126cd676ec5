/*
 * Calls killDialog first, then shows the unable-to-save inventory dialog.
 */
package com.jalrorex.ui.navigation

internal fun addQuickItemShowUnableToSave(activity: HomeActivity) {
    activity.killDialog()
    activity.showUnableToSaveInventoryDialog()
}
