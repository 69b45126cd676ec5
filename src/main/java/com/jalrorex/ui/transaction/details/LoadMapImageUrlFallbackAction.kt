/*
 * Loads the image at the given URL into the transaction details screen's map image view.
 */
package com.jalrorex.ui.transaction.details

import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.util.loadUrlImage

internal suspend fun loadMapImageUrlFallbackAction(binding: FragmentTransactionDetailsBinding, url: String) {
    // Makes the same call as loadMapImageUrlAction, so both write into the same mapImageView.
    loadUrlImage(binding.mapImageView, url)
}
