/*
 * Lists one merchant's active sale items through a single query prepared once and reused; each
 * call rebinds the shared argument before running it.
 */
package com.jalrorex.data.db

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.DbMerchantAccount
import com.jalrorex.api.model.DbSaleItem

class ActiveItems(helper: CoreDbHelper): PreparedStatement(helper) {

    private val selectArg: SelectArg by lazy {
        createSelectArg()
    }

    private fun createSelectArg() = SelectArg()

    private val statement: PreparedQuery<DbSaleItem> by lazy {
        buildStatement(this)
    }

    private fun buildStatement(items: ActiveItems): PreparedQuery<DbSaleItem> {
        return items.dbHelper.saleItemDao.queryBuilder()
            .orderByRaw("_name COLLATE NOCASE")
            .where()
            .eq("_merchant_reference_id", items.selectArg).and()
            .eq("_is_active", true)
            .prepare()
    }

    fun activeItemsForMerchant(merchantAccount: DbMerchantAccount): List<DbSaleItem> {
        selectArg.setValue(merchantAccount)
        // An empty result is returned as an empty list rather than null.
        return dbHelper.saleItemDao.query(statement) ?: listOf()
    }

}
