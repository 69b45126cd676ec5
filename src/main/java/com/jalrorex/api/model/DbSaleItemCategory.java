package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The stored columns of a sale item category of a merchant; {@link Category} adds the items and
 * parcelling. Kitchen displays and printers are kept as the comma-separated ids the server sends.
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

    public String getKitchenDisplays() {
        return _kitchen_displays;
    }

    public void setKitchenDisplays(String kitchenDisplays) {
        _kitchen_displays = kitchenDisplays;
    }

    public String getPrinters() {
        return _printers;
    }

    public void setPrinters(String printers) {
        _printers = printers;
    }

    public DbMerchantAccount getMerchantReference() {
        return _merchant_reference;
    }

    public void setMerchantReference(DbMerchantAccount merchant) {
        _merchant_reference = merchant;
    }
}
