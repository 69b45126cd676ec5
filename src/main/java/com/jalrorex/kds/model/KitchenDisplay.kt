/*
 * A known kitchen display stored in the kitchen_displays table and parcelable for Android. None of
 * its five text columns may be null.
 */
package com.jalrorex.kds.model

import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.jalrorex.api.model.HasPk
import kotlinx.parcelize.Parcelize

@DatabaseTable(tableName = "kitchen_displays")
@Parcelize
data class KitchenDisplay(
    @DatabaseField(canBeNull = false) var application: String,
    @DatabaseField(canBeNull = false) var version: String,
    @DatabaseField(canBeNull = false) var ip: String,
    @DatabaseField(canBeNull = false) var identifier: String,
    @DatabaseField(canBeNull = false) var name: String,
): HasPk(), Parcelable {
    /**
     * ORMLite needs a no-argument constructor to build rows, so this one fills every field with
     * empty text.
     */
    constructor(): this("", "", "", "", "")
}
