/*
 * Refreshes the sell fragment, or the tablet home fragment only when the sell fragment is null. It
 * then shows a snackbar if needToSaveItem is set, or else the camera scan status dialog.
 */
package com.jalrorex.ui.navigation

import ban.card.payanywhere.R

internal suspend fun addQuickItemRefreshAndNotify(activity: HomeActivity, needToSaveItem: Boolean) {
    if (activity.sellFragment != null) {
        activity.sellFragment?.refreshForBarcode()
    } else {
        activity.tabletHomeFragment?.refreshForBarcode()
    }
    if (needToSaveItem) {
        val itemAddedToCart = activity.getString(R.string.item_added_to_cart)
        activity.showOrUpdateSnackBar(itemAddedToCart)
    } else {
        activity.showCameraBarcodeScanStatusDialog(true)
    }
}
