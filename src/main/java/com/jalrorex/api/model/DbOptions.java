/*
 * Persists a named, merchant-scoped option in the options table with an active flag that defaults
 * to true. The no-arg constructor, which the two-arg one runs first, attaches the current merchant
 * from LoginApi through Koin. It leaves _nab_pk at the long default of 0, whereas the two-arg
 * constructor sets it to -1. A DbOptionSetMembers built from a price alone therefore holds an
 * option with _nab_pk 0.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "options")
public class DbOptions extends HasPk {
    
    public static final String FIELD_NAME = "_name";
    
    @DatabaseField(index = true)
    protected long _nab_pk;
    
    @DatabaseField(canBeNull = false)
    protected String _name;
    
    @DatabaseField(canBeNull = false)
    protected boolean _is_active = true;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    
    public DbOptions() {
        LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
        _merchant_reference = loginApi.getCurrentMerchant();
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
    
    public void setIsActive(boolean isActive) {
        _is_active = isActive;
    }
    
    public void setNabPk(Long nab_pk) {
        _nab_pk = nab_pk;
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public DbOptions(String name, boolean isActive) {
        this();
        setNabPk(-1L);
        setName(name);
        setIsActive(isActive);
    }
}
