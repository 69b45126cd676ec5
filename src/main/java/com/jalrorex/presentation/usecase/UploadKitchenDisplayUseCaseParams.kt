/*
 * Holds the display list that the kitchen-display upload wraps into its request.
 */
package com.jalrorex.presentation.usecase

import com.jalrorex.data.kitchendisplay.Display

data class UploadKitchenDisplayUseCaseParams(
    val newlyDiscoveredKds: List<Display>
)
