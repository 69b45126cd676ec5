package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

import java.math.BigDecimal;

/**
 * A sale item of the merchant's inventory as stored: server id, name, base price, flags, picture
 * and the merchant it belongs to. Its prices, category and option sets are kept in their own
 * tables; {@link InventoryItem} is the item the screens work with.
 */
@DatabaseTable(tableName = "sale_items")
public class DbSaleItem extends HasPk {
    /**
     * Server id of the item; the local row id comes from HasPk.
     */
    @DatabaseField(index = true)
    protected long _nab_pk;
    @DatabaseField
    protected String _name;
    /**
     * Starts at zero so a new row has a price before setPrice is called.
     */
    @DatabaseField
    protected BigDecimal _price = BigDecimal.ZERO;
    /**
     * New items start active; the other flags start false.
     */
    @DatabaseField
    protected boolean _is_active = true;
    @DatabaseField
    protected boolean _is_favorite;
    @DatabaseField
    protected boolean _is_taxable;
    @DatabaseField
    protected boolean _is_trackable;
    @DatabaseField
    protected boolean _allow_out_of_stock;
    @DatabaseField
    protected boolean _is_gc;
    @DatabaseField
    protected boolean _uses_fractional_quantity;
    @DatabaseField
    protected long _date_added;
    /** When the row was last written (created, synced or edited); image caches key on it. */
    @DatabaseField
    protected long _last_time_updated;
    /**
     * foreignAutoRefresh makes ORMLite load the image row with the item, so getImage returns its
     * values and not only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected DbMultimediaItem _image;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;

    /**
     * No-argument constructor for ORMLite, which builds rows by reflection.
     */
    public DbSaleItem() {
    }

    /** A new row of the current merchant for the item with this server id. */
    public DbSaleItem(long nabPk) {
        _nab_pk = nabPk;
        // Looked up through Koin at construction, so a LoginApi must be registered; the merchant
        // is the one current at that moment and does not follow a later switch.
        _merchant_reference = KoinJavaComponent.<LoginApi>get(LoginApi.class).getCurrentMerchant();
    }

    public long getNabPk() { return _nab_pk; }
    public void setNabPk(long nabPk) { _nab_pk = nabPk; }
    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public BigDecimal getPrice() { return _price; }
    public void setPrice(BigDecimal price) { _price = price; }
    public boolean getIsActive() { return _is_active; }
    public void setIsActive(boolean active) { _is_active = active; }
    public boolean getIsFavorite() { return _is_favorite; }
    public void setIsFavorite(boolean favorite) { _is_favorite = favorite; }
    public boolean getIsTaxable() { return _is_taxable; }
    public void setIsTaxable(boolean taxable) { _is_taxable = taxable; }
    public boolean getIsTrackable() { return _is_trackable; }
    public void setIsTrackable(boolean trackable) { _is_trackable = trackable; }
    public boolean getAllowOutOfStock() { return _allow_out_of_stock; }
    public void setAllowOutOfStock(boolean allow) { _allow_out_of_stock = allow; }
    public boolean getIsGC() { return _is_gc; }
    public void setIsGC(boolean giftCard) { _is_gc = giftCard; }
    public boolean getUsesFractionalQuantity() { return _uses_fractional_quantity; }
    public void setUsesFractionalQuantity(boolean fractional) { _uses_fractional_quantity = fractional; }
    public long getDateAdded() { return _date_added; }
    public void setDateAdded(long dateAdded) { _date_added = dateAdded; }
    public long getLastTimeUpdated() { return _last_time_updated; }
    public void setLastTimeUpdated(long lastTimeUpdated) { _last_time_updated = lastTimeUpdated; }
    public DbMultimediaItem getImage() { return _image; }
    public void setImage(DbMultimediaItem image) { _image = image; }
    public DbMerchantAccount getMerchantReference() { return _merchant_reference; }
    public void setMerchantReference(DbMerchantAccount merchant) { _merchant_reference = merchant; }
}
