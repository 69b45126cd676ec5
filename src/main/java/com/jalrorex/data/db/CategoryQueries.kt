/*
 * Groups the category lookups; each is created on first access and then reused.
 */
package com.jalrorex.data.db

import com.jalrorex.api.helpers.CoreDbHelper

class CategoryQueries(private val dbHelper: CoreDbHelper) {
    val findCategoryById by lazy {
        FindCategoryById(dbHelper)
    }

    val findCategoryByName by lazy {
        FindCategoryByName(dbHelper)
    }
}
