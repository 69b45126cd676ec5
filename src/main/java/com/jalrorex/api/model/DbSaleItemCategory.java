package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored columns of a sale item category of a merchant; {@link Category} adds the items and
 * parcelling. Kitchen displays and printers are stored as comma-separated ids and handed out as lists.
 */
@DatabaseTable(tableName = "sale_item_categories")
public class DbSaleItemCategory extends HasPk {
    @DatabaseField(index = true)
    protected long _nab_pk;
    @DatabaseField
    protected String _name;
    @DatabaseField
    protected boolean _is_active;
    @DatabaseField
    protected int _category_color;
    @DatabaseField
    protected String _kitchen_displays;
    @DatabaseField
    protected String _printers;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;

    public long getNabPk() {
        return _nab_pk;
    }

    public void setNabPk(long nabPk) {
        _nab_pk = nabPk;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public boolean isActive() {
        return _is_active;
    }

    public void setActive(boolean active) {
        _is_active = active;
    }

    public int getColor() {
        return _category_color;
    }

    public void setColor(int color) {
        _category_color = color;
    }

    /** The kitchen display ids, or null when none were ever set. */
    @Nullable
    public List<String> getKitchenDisplays() {
        return splitIds(_kitchen_displays);
    }

    public void setKitchenDisplays(@Nullable List<String> kitchenDisplays) {
        _kitchen_displays = joinIds(kitchenDisplays);
    }

    /** The printer addresses, or null when none were ever set. */
    @Nullable
    public List<String> getPrinters() {
        return splitIds(_printers);
    }

    public void setPrinters(@Nullable List<String> printers) {
        _printers = joinIds(printers);
    }

    @Nullable
    private static List<String> splitIds(@Nullable String stored) {
        // Null stays null so "never set" differs from "set to none"; an empty string gives an
        // empty list.
        if (stored == null) return null;
        List<String> ids = new ArrayList<>();
        // Ids are trimmed and blanks dropped: " a, ,b" reads back as [a, b].
        for (String id : stored.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    @Nullable
    private static String joinIds(@Nullable List<String> ids) {
        // Joined with no spaces; an empty list is stored as "" and so reads back as an empty list,
        // not null.
        return ids == null ? null : String.join(",", ids);
    }

    public DbMerchantAccount getMerchantReference() {
        return _merchant_reference;
    }

    public void setMerchantReference(DbMerchantAccount merchant) {
        _merchant_reference = merchant;
    }
}
