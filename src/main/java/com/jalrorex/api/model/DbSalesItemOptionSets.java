/*
 * Persists a link from a sale item to an option set for the current merchant, along with an active
 * flag and a copy of the option set's name. The public constructor fills all of these, taking the
 * merchant from LoginApi through Koin.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "sales_item_option_sets")
public class DbSalesItemOptionSets extends HasPk {

    /**
     * These match ORMLite's default foreign column names (field name plus "_id") for _sales_item
     * and _option_set, so queries can filter by item or by option set.
     */
    public static final String FIELD_ITEM = "_sales_item_id";
    public static final String FIELD_OPTIONSET = "_option_set_id";

    @DatabaseField(canBeNull = false)
    protected boolean _is_active = true;
    @DatabaseField(canBeNull = false)
    protected String _name;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbOptionSets _option_set;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected com.jalrorex.api.model.DbSaleItem _sales_item;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected com.jalrorex.api.model.DbMerchantAccount _merchant_reference;

    /**
     * Used by ORMLite to rebuild rows; the fields then come from stored columns.
     */
    DbSalesItemOptionSets() {
    }

    public String getName() {

        return _name;
    }

    public DbOptionSets getOptionSetId() {

        return _option_set;
    }

    public com.jalrorex.api.model.DbSaleItem getSalesItemId() {

        return _sales_item;
    }

    public boolean isActive() {

        return _is_active;
    }

    public void setIsActive(boolean isActive) {
        this._is_active = isActive;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setOptionSetId(DbOptionSets optionSetId) {
        this._option_set = optionSetId;
    }

    public void setSalesItemId(DbSaleItem salesItemId) {
        this._sales_item = salesItemId;
    }

    /**
     * The name is copied once from the option set here, so the link keeps that text even if the
     * option set is renamed later. The merchant is whoever LoginApi reports as current at
     * construction time.
     */
    public DbSalesItemOptionSets(DbSaleItem salesItem, DbOptionSets optionSet) {
        LoginApi loginApi = KoinJavaComponent.<LoginApi>get(LoginApi.class);
        setIsActive(true);
        setName(optionSet.getName());
        setOptionSetId(optionSet);
        setSalesItemId(salesItem);
        _merchant_reference = loginApi.getCurrentMerchant();
    }
}
