/*
 * Hands a barcode to the activity's addBarcodeItemToCart as a suspend call.
 */
package com.jalrorex.ui.navigation

internal suspend fun addQuickItemAddBarcodeItem(activity: HomeActivity, barcode: String) =
    activity.addBarcodeItemToCart(barcode)
