/*
 * Reads inventory items from the activity's inventory API and returns an empty list instead if
 * that read throws anything.
 */
package com.jalrorex.ui.navigation

import com.jalrorex.api.model.InventoryItem

class LoadInventoryItemsCoroutine(private val activity: HomeActivity)
{
    // Load inventory items
    fun run(): List<InventoryItem>?
    {
        return try
        {
            activity.inventoryApi.items
        }
        catch(e: Throwable)
        {
            listOf()
        }
    }
}
