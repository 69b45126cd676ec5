package com.jalrorex.ui.transaction.details

import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.util.loadUrlImage

/**
 * Loads a map image URL into [binding]'s map image view.
 *
 * @param binding the fragment's view binding
 * @param url     the map image URL to load
 */
internal suspend fun loadMapImageUrlAction(binding: FragmentTransactionDetailsBinding, url: String) {
    // The URL goes to loadUrlImage as given, with no check for an empty string.
    loadUrlImage(binding.mapImageView, url)
}
