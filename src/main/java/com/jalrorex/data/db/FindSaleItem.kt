/*
 * Fetches one sale item by primary key, reusing a prepared query whose argument and statement are
 * public and built lazily on first access.
 */
package com.jalrorex.data.db

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.DbSaleItem

class FindSaleItem(helper: CoreDbHelper): PreparedStatement(helper) {
    val selectArg: SelectArg by lazy {
        createSelectArg()
    }

    private fun createSelectArg() = SelectArg()

    val statement: PreparedQuery<DbSaleItem> by lazy {
        buildStatement(this)
    }

    private fun buildStatement(item: FindSaleItem): PreparedQuery<DbSaleItem> {
        return item.dbHelper.saleItemDao.queryBuilder()
            .where()
            .eq("_nab_pk", item.selectArg)
            .prepare()
    }

    /**
     * Locks this instance while setting the argument and querying; the return inside the inline
     * block exits itemById itself.
     */
    fun itemById(id: Long): DbSaleItem? = synchronized(this) {
        selectArg.setValue(id)
        return dbHelper.saleItemDao.queryForFirst(statement)
    }
}
