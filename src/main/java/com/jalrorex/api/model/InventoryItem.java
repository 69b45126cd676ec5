package com.jalrorex.api.model;

import androidx.annotation.Nullable;

import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.inventory.InventoryItemDomain;

/**
 * A sale item as the inventory and sale screens use it: the stored {@link DbSaleItem} values with
 * the price as {@link Money}, plus its category, the chosen price id and an express modifier. The
 * stored row itself is kept, so the item can always be traced back to it.
 */
public class InventoryItem implements InventoryItemDomain {
    @Nullable
    protected DbSaleItem _sale_item;
    /**
     * _pk is the local row id, _nab_pk the server id; both stay 0 for an item built with no
     * arguments.
     */
    protected long _pk;
    protected long _nab_pk;
    protected String _name = "";
    /**
     * Defaults so an item built with no arguments has an empty name and a zero price instead of
     * nulls.
     */
    protected Money _price = new Money();
    protected boolean _is_active = true;
    protected boolean _is_favorite;
    protected boolean _is_taxable;
    protected boolean _is_trackable;
    protected boolean _allow_out_of_stock;
    protected boolean _is_gc;
    protected boolean _uses_fractional_quantity;
    @Nullable
    protected DbMultimediaItem _image;
    @Nullable
    protected Category _category;
    /** The category the item had when its edit began, so a change of category can be told. */
    @Nullable
    protected Category _old_category;
    /**
     * -1 is the price id that SaleTransactionItem uses for a line at the sale item's base price.
     */
    protected long _price_id = -1L;
    @Nullable
    protected String _express_modifier_name;
    @Nullable
    protected Money _express_modifier_price;
    /**
     * Stays 0 here; each SaleTransactionItem gets its own from UniqueCartItemIdGenerator.
     */
    protected long _unique_cart_id;

    public InventoryItem() {
    }

    /**
     * Category, price id, express modifier and cart id are not on the row and stay at their
     * defaults.
     */
    public InventoryItem(DbSaleItem item) {
        _sale_item = item;
        _pk = item.getPk();
        _nab_pk = item.getNabPk();
        // A null stored name becomes empty, so an item built from a row starts with a non-null
        // name.
        _name = item.getName() != null ? item.getName() : "";
        _price = new Money(item.getPrice());
        _is_active = item.getIsActive();
        _is_favorite = item.getIsFavorite();
        _is_taxable = item.getIsTaxable();
        _is_trackable = item.getIsTrackable();
        _allow_out_of_stock = item.getAllowOutOfStock();
        _is_gc = item.getIsGC();
        _uses_fractional_quantity = item.getUsesFractionalQuantity();
        _image = item.getImage();
    }

    /** A copy of other with the same values; the price is a new Money. */
    public InventoryItem(InventoryItem other) {
        // Only the price gets a new Money; the row, image, category and express modifier price are
        // shared with other, and _old_category is not copied.
        _sale_item = other._sale_item;
        _pk = other._pk;
        _nab_pk = other._nab_pk;
        _name = other._name;
        _price = new Money(other._price);
        _is_active = other._is_active;
        _is_favorite = other._is_favorite;
        _is_taxable = other._is_taxable;
        _is_trackable = other._is_trackable;
        _allow_out_of_stock = other._allow_out_of_stock;
        _is_gc = other._is_gc;
        _uses_fractional_quantity = other._uses_fractional_quantity;
        _image = other._image;
        _category = other._category;
        _price_id = other._price_id;
        _express_modifier_name = other._express_modifier_name;
        _express_modifier_price = other._express_modifier_price;
        _unique_cart_id = other._unique_cart_id;
    }

    /** The stored row, null for an item that was never stored. */
    @Nullable
    public DbSaleItem getSaleItem() {
        return _sale_item;
    }

    public long getPk() {
        return _pk;
    }

    /** When the stored row was last written; 0 for an item that was never stored. */
    public long getLastTimeUpdated() {
        return _sale_item != null ? _sale_item.getLastTimeUpdated() : 0L;
    }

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

    public Money getPrice() {
        return _price;
    }

    public void setPrice(Money price) {
        _price = price;
    }

    public boolean isActive() {
        return _is_active;
    }

    public void setActive(boolean active) {
        _is_active = active;
    }

    public boolean isFavorite() {
        return _is_favorite;
    }

    public void setFavorite(boolean favorite) {
        _is_favorite = favorite;
    }

    public boolean isTaxable() {
        return _is_taxable;
    }

    public void setTaxable(boolean taxable) {
        _is_taxable = taxable;
    }

    public boolean isTrackable() {
        return _is_trackable;
    }

    public void setTrackable(boolean trackable) {
        _is_trackable = trackable;
    }

    public boolean getAllowOutOfStock() {
        return _allow_out_of_stock;
    }

    public void setAllowOutOfStock(boolean allowOutOfStock) {
        _allow_out_of_stock = allowOutOfStock;
    }

    public boolean isGC() {
        return _is_gc;
    }

    public void setGC(boolean giftCard) {
        _is_gc = giftCard;
    }

    public boolean getUsesFractionalQuantity() {
        return _uses_fractional_quantity;
    }

    public void setUsesFractionalQuantity(boolean usesFractionalQuantity) {
        _uses_fractional_quantity = usesFractionalQuantity;
    }

    @Nullable
    public DbMultimediaItem getImage() {
        return _image;
    }

    public void setImage(@Nullable DbMultimediaItem image) {
        _image = image;
    }

    /** The picture's file path or cache key, null when the item has none. */
    @Nullable
    public String getImagePath() {
        return _image != null ? _image.getFilePath() : null;
    }

    @Nullable
    public Category getCategory() {
        return _category;
    }

    public void setCategory(@Nullable Category category) {
        _category = category;
    }

    public void setOldCategory(@Nullable Category category) {
        _old_category = category;
    }

    public long getPriceId() {
        return _price_id;
    }

    public void setPriceId(long priceId) {
        _price_id = priceId;
    }

    @Nullable
    public String getExpressModifierName() {
        return _express_modifier_name;
    }

    public void setExpressModifierName(@Nullable String name) {
        _express_modifier_name = name;
    }

    @Nullable
    public Money getExpressModifierPrice() {
        return _express_modifier_price;
    }

    public void setExpressModifierPrice(@Nullable Money price) {
        _express_modifier_price = price;
    }

    /** The id of this item's line in the cart. */
    public long getUniqueCartId() {
        return _unique_cart_id;
    }

    public void setUniqueCartId(long uniqueCartId) {
        _unique_cart_id = uniqueCartId;
    }

    /** An item that is not part of the server inventory (an express or keyed amount). */
    public boolean isManualItem() {
        // Any id below 1, including the default 0, counts as manual.
        return _nab_pk < 1L;
    }

    @Override
    public String toString() {
        return "InventoryItem{pk=" + _pk + ", nabPk=" + _nab_pk + ", name='" + _name + "', price=" + _price + "}";
    }
}
