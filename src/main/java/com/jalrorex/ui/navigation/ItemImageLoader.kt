/*
 * Loads the given file into the item image view, if that view exists, using the test-drive flag.
 */
package com.jalrorex.ui.navigation

import android.net.Uri
import com.jalrorex.presentation.util.loadSaleItemImage
import java.io.File

private fun HomeActivity.ItemImageLoader(file: File) {
    mItemImageView?.let {
        it.loadSaleItemImage(generalApi.isTestDrive, Uri.fromFile(file).toString())
    }
}
