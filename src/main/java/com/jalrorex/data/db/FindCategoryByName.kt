/*
 * Looks up a category by exact name using one prepared query whose bound argument is reset on
 * every call.
 */
package com.jalrorex.data.db

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.SelectArg
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.Category

class FindCategoryByName(helper: CoreDbHelper) : PreparedStatement(helper) {
    private val selectArg: SelectArg by lazy {
        createSelectArg()
    }

    private fun createSelectArg() = SelectArg()

    private val statement: PreparedQuery<Category> by lazy {
        buildStatement(this)
    }

    private fun buildStatement(name: FindCategoryByName): PreparedQuery<Category> {
        return name.dbHelper.saleItemCategoryDao.queryBuilder()
            .where()
            .eq("_name", name.selectArg)
            .prepare()
    }

    fun categoryByCategoryName(name: String?): Category? {
        selectArg.setValue(name)
        // If several categories share the name, only the first row returned is kept; an empty
        // result gives null.
        return dbHelper.saleItemCategoryDao.query(statement).firstOrNull()
    }
}
