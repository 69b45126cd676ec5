/*
 * Shows a chosen image file in the search activity's image view. It does so only while the
 * fragment is visible and its activity is alive; otherwise the call does nothing.
 */
package com.jalrorex.ui.inventory.search

import android.net.Uri
import com.jalrorex.core.log.NABLog
import com.jalrorex.presentation.util.loadSaleItemImage
import java.io.File

internal class LoadItemImageAction(
    private val fragment: ItemSearchFragment,
    private val file: File?
) {
    suspend fun run() {
        if (fragment.isVisible && fragment.isActivityAlive()) {
            if (file != null) {
                // This cast throws unless the host activity is an ItemSearchActivity.
                val activity = (fragment.requireActivity() as ItemSearchActivity)
                activity.mItemImageView?.loadSaleItemImage(
                    fragment.mGeneralApi.isTestDrive,
                    Uri.fromFile(file).toString()
                )
                // Image deletion is enabled even when mItemImageView is null and no image was
                // shown.
                activity.mAllowDeleteItemImage = true
            } else { // user cancelled
                NABLog.e(ItemSearchFragment.TAG, "ImageHandlerCompat.onResult(): Operation Cancelled")
            }
        }
    }
}
