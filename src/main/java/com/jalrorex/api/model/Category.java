/*
 * Stores a sale item category through ORMLite and carries it across Android Parcels, alongside an
 * in-memory item list that the parcel does not write. Each pk appears at most once among items
 * added through addItem, and getItems hands out a name-sorted copy. Equality rests on pk and name,
 * while contentEquals also compares the other fields.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;
import com.jalrorex.domain.inventory.CategoryDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "sale_item_categories")
public class Category extends DbSaleItemCategory implements Parcelable,
        CategoryDomain
{
    /**
     * Rebuilds a Category through the Parcel constructor.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    private final ArrayList<InventoryItem> _items = new ArrayList<>();

    public Category() { }

    /**
     * Reads fields in the same order writeToParcel writes them, so any change to one must be
     * mirrored in the other or the fields shift.
     */
    private void readFromParcel(Parcel source) {
        this._nab_pk = source.readLong();
        this._name = source.readString();
        this._is_active = ParcelCompat.readBoolean(source);
        this._category_color = source.readInt();
        this._kitchen_displays = source.readString();
        this._printers = source.readString();
    }

    /**
     * ArrayList.add always returns true, so the result is true even when an existing item was
     * replaced.
     */
    public boolean addItem(InventoryItem item) {
        // replaces any item already held with the same pk
        this.removeItem(item);
        return this._items.add(item);
    }

    public void clearItems() {
        this._items.clear();
    }

    /**
     * Returns false when this category's name is null, even if both names are null. Kitchen
     * displays and printers still match when both are null.
     */
    public boolean contentEquals(Category category) {
        if (category != null && this._nab_pk == category._nab_pk) {
            String _name = this._name;
            if (_name != null && _name.equals(category._name) && this._is_active == category._is_active && this._category_color == category._category_color && Objects.equals(this._kitchen_displays, category._kitchen_displays) && Objects.equals(this._printers, category._printers)) {
                return true;
            }
        }

        return false;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Compares by exact runtime class, so a subclass instance never equals a Category. Because
     * hashCode uses pk alone, it stays consistent with this check.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            DbSaleItemCategory category = (DbSaleItemCategory)other;
            return this._nab_pk == category._nab_pk && this._name.equals(category._name);
        } else {
            return false;
        }
    }

    /**
     * Sorts the held list in place, ignoring case, then returns a copy, so callers cannot change
     * the held items through the result.
     */
    public List<InventoryItem> getItems() {
        Collections.sort(this._items, new Comparator<InventoryItem>() {
            public int compare(InventoryItem left, InventoryItem right) {
                return left.getName().toLowerCase().compareTo(right.getName().toLowerCase());
            }
        });
        return new ArrayList<>(this._items);
    }

    /**
     * Hashes pk the way Long does, folding its high and low halves with XOR: pk 5 gives 5, and pk
     * -1 gives 0.
     */
    public int hashCode() {
        long l = Long.valueOf(this._nab_pk);
        return Long.valueOf(l).hashCode();
    }

    /**
     * Matches on pk only.
     */
    boolean itemExists(InventoryItem item) {
        ArrayList<InventoryItem> _items = this._items;

        for (InventoryItem inventoryItem: _items) {
            if (inventoryItem.getNabPk() == item.getNabPk()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first item with the same pk, and returns false when no item matches.
     */
    public boolean removeItem(InventoryItem item) {
        int index = -1;
        for (int i = 0; i < this._items.size(); ++i) {
            if (this._items.get(i).getNabPk() == item.getNabPk()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            this._items.remove(index);
            return true;
        } else { return false; }
    }

    public String toString() {
        return "Category{_name='" + this._name + "', _nab_pk=" + this._nab_pk + ", _inventoryItems=" + this._items + ", _kds_displays=" + this._kitchen_displays + ", _printers=" + this._printers + "}";
    }

    /**
     * Held items and the merchant reference are not written, so a parceled copy arrives with an
     * empty item list.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._nab_pk);
        dest.writeString(this._name);
        ParcelCompat.writeBoolean(dest, this._is_active);
        dest.writeInt(this._category_color);
        dest.writeString(this._kitchen_displays);
        dest.writeString(this._printers);
    }

    public Category(Parcel p) {
        this();
        this.readFromParcel(p);
    }

    /**
     * Creates an active category with pk -1 and color 0.
     */
    public Category(String name) {
        this(-1L, name, true);
    }

    public Category(String name, int color) {
        this(-1L, name, true, color);
    }

    /**
     * Resolves LoginApi through Koin, so Koin must be started before this runs. The current
     * merchant becomes the category's merchant reference.
     */
    Category(long pk, String name, boolean isActive) {
        LoginApi api = KoinJavaComponent.get(LoginApi.class);
        this._nab_pk = pk;
        this._name = name;
        this._is_active = isActive;
        this._merchant_reference = api.getCurrentMerchant();
        this._category_color = 0;
        this._kitchen_displays = null;
        this._printers = null;
    }

    Category(long pk, String name, boolean isActive, int color) {
        LoginApi api = KoinJavaComponent.get(LoginApi.class);
        this._nab_pk = pk;
        this._name = name;
        this._is_active = isActive;
        this._merchant_reference = api.getCurrentMerchant();
        this._category_color = color;
        this._kitchen_displays = null;
        this._printers = null;
    }
}
