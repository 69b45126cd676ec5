/*
 * Fetches a single price row by primary key with a query built once on first use and reused
 * afterwards.
 */
package com.jalrorex.data.db

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.DbPrices

class FindPrice(helper: CoreDbHelper): PreparedStatement(helper) {

    private val selectArg: SelectArg by lazy {
        createSelectArg()
    }

    private fun createSelectArg() = SelectArg()

    private val statement: PreparedQuery<DbPrices> by lazy {
        buildStatement(this)
    }

    private fun buildStatement(price: FindPrice): PreparedQuery<DbPrices> {
        return price.dbHelper.pricesDao.queryBuilder()
            .where()
            .eq("_nab_pk", price.selectArg)
            .prepare()
    }

    /**
     * Locks this instance so that setting the shared argument and running the query that reads it
     * happen as one step for each caller.
     */
    @Synchronized
    fun priceById(id: Long): DbPrices? {
        selectArg.setValue(id)
        return dbHelper.pricesDao.queryForFirst(statement)
    }
}
