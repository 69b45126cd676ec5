/*
 * Looks up one category by its primary key with a query prepared on first use; each call rebinds
 * the shared argument and then runs that query.
 */
package com.jalrorex.data.db

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.Category

class FindCategoryById(helper: CoreDbHelper) : PreparedStatement(helper) {
    private val selectArg: SelectArg by lazy {
        createSelectArg()
    }

    private fun createSelectArg() = SelectArg()

    private val statement: PreparedQuery<Category> by lazy {
        buildStatement(this)
    }

    private fun buildStatement(id: FindCategoryById): PreparedQuery<Category> {
        return id.dbHelper.saleItemCategoryDao.queryBuilder()
            .where()
            .eq("_nab_pk", id.selectArg)
            .prepare()
    }

    fun categoryByCategoryId(id: Int): Category? {
        selectArg.setValue(id)
        // Fetches all matching rows and keeps the first; gives null when no category has this id.
        return dbHelper.saleItemCategoryDao.query(statement).firstOrNull()
    }
}
