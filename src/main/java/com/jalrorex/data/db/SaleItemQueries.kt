/*
 * Bundles the three sale item queries; each is created on first access, so unused ones never build
 * their prepared statement.
 */
package com.jalrorex.data.db

import com.jalrorex.api.helpers.CoreDbHelper

class SaleItemQueries(private val dbHelper: CoreDbHelper) {

    val activeItemsQuery by lazy {
        ActiveItems(dbHelper)
    }

    val findSaleItemsQuery by lazy {
        FindSaleItems(dbHelper)
    }

    val findSaleItemQuery by lazy {
        FindSaleItem(dbHelper)
    }
}
