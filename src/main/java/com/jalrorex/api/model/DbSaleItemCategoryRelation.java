/*
 * Pairs one sale item with one category as a join row. Both links are required columns and are
 * refreshed on read, so a loaded row carries full item and category objects rather than bare ids.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a sale item to its category.
 */
@DatabaseTable(tableName = "sale_item_category_relations")
public class DbSaleItemCategoryRelation extends HasPk {

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbSaleItem _item;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected Category _category;

    /**
     * Used by ORMLite to build the rows it reads.
     */
    public DbSaleItemCategoryRelation() {
    }

    public DbSaleItemCategoryRelation(DbSaleItem item, Category category) {
        _item = item;
        _category = category;
    }

    public DbSaleItem getItem() {
        return _item;
    }

    public Category getCategory() {
        return _category;
    }
}
