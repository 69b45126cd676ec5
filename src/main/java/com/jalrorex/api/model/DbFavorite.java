/*
 * Persists, in the favorites table, a user reference paired with a favorited pk and a FavoriteType
 * whose only value is ITEMS. Only ORMLite or same-package code can construct it.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorites")
public final class DbFavorite extends HasPk {
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private DbUserAccount _user_reference;
    
    @DatabaseField(canBeNull = false)
    private long _favorited_pk;
    
    @DatabaseField(canBeNull = false)
    private FavoriteType _type;
    
    public enum FavoriteType {
        ITEMS,
    }
    
    DbFavorite() {
    }
}
