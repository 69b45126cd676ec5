/*
 * Holds the query for prices by item, created on first access and shared afterwards.
 */
package com.jalrorex.data.db

import com.jalrorex.api.helpers.CoreDbHelper
import org.koin.core.component.KoinComponent

class InventoryQueries(private val dbHelper: CoreDbHelper) : KoinComponent {

    val itemPricesQuery by lazy {
        ItemPrices(dbHelper)
    }
}
