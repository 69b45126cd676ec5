/*
 * Lists every price row linked to one sale item, through a query prepared once on first use and
 * reused with a rebound argument.
 */
package com.jalrorex.data.db

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.DbPrices

class ItemPrices(helper: CoreDbHelper): PreparedStatement(helper) {

    private val selectArg: SelectArg by lazy {
        createSelectArg()
    }

    private fun createSelectArg() = SelectArg()

    private val statement: PreparedQuery<DbPrices> by lazy {
        buildStatement(this)
    }

    private fun buildStatement(prices: ItemPrices): PreparedQuery<DbPrices> {
        return prices.dbHelper.pricesDao.queryBuilder()
            .where()
            .eq("_sales_item_id", prices.selectArg)
            .prepare()
    }

    /**
     * Locks this instance while setting the argument and querying; a sale item with no prices
     * gives an empty list.
     */
    @Synchronized
    fun pricesBySalesItemId(id: Long): List<DbPrices> {
        selectArg.setValue(id)
        return dbHelper.pricesDao.query(statement) ?: listOf()
    }
}
