/*
 * Persists a named option set for a merchant in option_sets, with active and multi-select flags
 * that both default to true. It also carries two in-memory marks for a pending add or delete. The
 * constructor sets _nab_pk to -1 and attaches the current merchant from LoginApi. equals matches
 * by a single key, while contentEquals compares the stored fields one by one.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.data.settings.ItemOptionSetDataModel;

import java.util.Objects;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "option_sets")
public class DbOptionSets extends HasPk {
    
    public static final String FIELD_NAME = "_name";
    
    
    @DatabaseField(index = true)
    protected long _nab_pk;
    
    @DatabaseField(canBeNull = false)
    protected String _name;
    
    @DatabaseField(canBeNull = false)
    protected boolean _is_active = true;
    
    @DatabaseField(canBeNull = false)
    protected boolean _can_select_multiple = true;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    
    /**
     * Not a DatabaseField, so these marks live only on the in-memory object and are false again on
     * any instance ORMLite loads.
     */
    private boolean isMarkedForDelete = false;
    
    private boolean isMarkedForAdd = false;
    
    public DbOptionSets() {
        
        LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
        setNabPk(-1L);
        _merchant_reference = loginApi.getCurrentMerchant();
    }
    
    //      Used To Check If Object Contents Are Same
    public boolean contentEquals(DbOptionSets item) {
        
        if (null == item) {
            return false;
        }
        
        // Names are compared with Objects.equals, so two null names match. The merchant check then
        // requires this side's reference to be non-null, so if both merchants are null the result
        // is false.
        if (this._nab_pk == item._nab_pk
                && this._can_select_multiple == item._can_select_multiple
                && this._is_active == item._is_active && Objects.equals(this._name, item._name)) {
            
            if (null != _merchant_reference && _merchant_reference.equals(item._merchant_reference)) {
                return true;
            }
        }
        return false;
        
    }
    
    @Override
    public boolean equals(Object obj) {
        
        // In test drive mode, compare by local primary key
        GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
        // GeneralApi is looked up through Koin on every call, so equals needs a running Koin
        // context.
        if (generalApi.isTestDrive()) {
            var comp = (DbOptionSets) obj;
            return comp.getPk() == this.getPk();
        }
        
        // Outside test drive, an object whose class is exactly DbOptionSets is matched on _nab_pk.
        // Any other argument, including a subclass, is cast to ItemOptionSetDataModel and its
        // getId is compared with _nab_pk, so callers pass one of these two types.
        if (obj.getClass() == DbOptionSets.class) {
            var comp = (DbOptionSets) obj;
            return comp.getNabPk() == this.getNabPk();
        } else {
            var comp = (ItemOptionSetDataModel) obj;
            return comp.getId() == this.getNabPk();
        }
    }
    
    /**
     * getCanSelectMultiple
     * <p>
     * If canSelectMultiple This Gives User The Ability To Select More Than One Option.
     */
    public boolean getCanSelectMultiple() {
        return _can_select_multiple;
    }
    
    public boolean getIsMarkedForAdd() {
        return this.isMarkedForAdd;
    }
    
    public boolean getIsMarkedForDelete() {
        return this.isMarkedForDelete;
    }
    
    public long getNabPk() {
        return _nab_pk;
    }
    
    public String getName() {
        return _name;
    }
    
    public boolean isActive() {
        return _is_active;
    }
    
    public void setCanSelectMultiple(boolean canSelectMultiple) {
        _can_select_multiple = canSelectMultiple;
    }
    
    public void setIsActive(boolean isActive) {
        _is_active = isActive;
    }
    
    public void setIsMarkedForAdd(boolean markForAdd) {
        this.isMarkedForAdd = markForAdd;
    }

    public void setIsMarkedForDelete(boolean markForDelete) {
        this.isMarkedForDelete = markForDelete;
    }

    public void setNabPk(Long nab_pk) {
        _nab_pk = nab_pk;
    }
    
    public void setName(String name) {
        _name = name;
    }
}
