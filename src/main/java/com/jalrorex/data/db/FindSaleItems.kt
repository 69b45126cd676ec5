/*
 * Returns the sale items whose primary key matches an id, as a list, through one lazily prepared
 * query with a public bound argument.
 */
package com.jalrorex.data.db

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.DbSaleItem

class FindSaleItems(helper: CoreDbHelper) : PreparedStatement(helper) {
    val selectArg: SelectArg by lazy {
        createSelectArg()
    }

    private fun createSelectArg() = SelectArg()

    val statement: PreparedQuery<DbSaleItem> by lazy {
        buildStatement(this)
    }

    private fun buildStatement(items: FindSaleItems): PreparedQuery<DbSaleItem> {
        return items.dbHelper.saleItemDao.queryBuilder()
            .where()
            .eq("_nab_pk", items.selectArg)
            .prepare()
    }

    /**
     * Locks this instance so that setting the argument and running the query happen together for
     * each caller.
     */
    @Synchronized
    fun itemsById(id: Long): List<DbSaleItem> {
        selectArg.setValue(id)
        return dbHelper.saleItemDao.query(statement) ?: listOf()
    }
}
