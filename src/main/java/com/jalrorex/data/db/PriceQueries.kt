/*
 * Exposes the price lookup, built lazily on first access and then reused.
 */
package com.jalrorex.data.db

import com.jalrorex.api.helpers.CoreDbHelper

class PriceQueries(private val dbHelper: CoreDbHelper) {

    val findPriceQuery by lazy {
        FindPrice(dbHelper)
    }
}
