/*
 * Looks up a single sale item category row by its primary key through the database helper's
 * category DAO.
 */
package com.jalrorex.api.helpers

import com.jalrorex.api.model.Category
import com.jalrorex.core.log.NABLog
import java.sql.SQLException

object CategoriesHelper
{
    private val TAG = CategoriesHelper::class.java.simpleName

    @JvmStatic
    fun getCategoryById(dbHelper: CoreDbHelper, categoryId: Long): Category?
    {
        try {
            val categoryDao = dbHelper.saleItemCategoryDao
            val queryBuilder = categoryDao.queryBuilder()

            // Only the first row whose _pk equals the id is returned; no match gives null, and a
            // SQL failure is logged and also yields null.
            queryBuilder.where().eq("_pk", categoryId)
            return categoryDao.queryForFirst(queryBuilder.prepare())
        } catch (e: SQLException) {
            NABLog.e(TAG, e)
        }
        return null
    }
}
