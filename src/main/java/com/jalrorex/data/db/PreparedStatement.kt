/*
 * Base for the query classes, giving each subclass the shared database helper.
 */
package com.jalrorex.data.db

import com.jalrorex.api.helpers.CoreDbHelper

open class PreparedStatement(protected val dbHelper: CoreDbHelper) {
}
