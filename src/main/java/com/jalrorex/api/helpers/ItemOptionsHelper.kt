/*
 * Builds a cursor listing the current merchant's active option sets, each with its member count.
 */
package com.jalrorex.api.helpers

import android.database.Cursor
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi

class ItemOptionsHelper(val generalApi: GeneralApi, val loginApi: LoginApi)
{

    fun getItemOptionsCursor(): Cursor {
       val db = generalApi.dbHelper.readableDatabase
       val merchant = loginApi.currentMerchant
       // A null merchant falls back to the id -1; sets without members drop out of the inner join,
       // the set pk is aliased as _id, and names sort ignoring case.
       var cursor = db.rawQuery("SELECT os._name, Count(osm._option_id) AS _option_count, os._pk AS _id FROM option_sets os JOIN option_set_members osm on os._pk = osm._option_set_id" +
                " WHERE (os._is_active = 1 AND os._merchant_reference_id = " + (merchant?.pk ?: -1L) + ") " +
                " GROUP BY os._pk ORDER BY os._name COLLATE NOCASE", null)
        // The cursor is moved to its first row before it is returned.
        cursor.moveToFirst()
        return cursor
    }

}
