package com.jalrorex.ui.navigation

import com.jalrorex.api.model.InventoryItem

/**
 * Decides whether to open the express sale screen from the loaded inventory list.
 */
class ItemsExpressCheckCoroutine(private val items: List<InventoryItem>, private val activity: HomeActivity)
{
    fun run()
    {
        // Launch express sale when there are no items and the PIN is disabled or express is shown, or when express item is the default.
        if (items.isEmpty() && (!activity.settingsApi.pinEnabled || activity.showExpress))
        {
            // Show the express item screen
            activity.launchExpressSale()
        }
        else if (activity.settingsApi.isExpressItemDefault)
        {
            // The express-default setting opens express sale even when items exist or the PIN is
            // on.
            activity.launchExpressSale()
        }
    }

}
