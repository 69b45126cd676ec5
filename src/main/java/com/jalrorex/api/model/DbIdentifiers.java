/*
 * Persists a named identifier in the identifiers table, linked to its owning DbIdentifierSets and
 * to the current merchant. The no-arg constructor, which every other constructor calls first,
 * builds a fresh DbIdentifierSets as a placeholder parent. That set's own constructor also queries
 * LoginApi, so each new DbIdentifiers resolves LoginApi twice.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "identifiers")
public class DbIdentifiers extends HasPk {
    
    public static final String FIELD_NAME = "_name";
    
    
    @DatabaseField(index = true)
    protected long _nab_pk;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbIdentifierSets _identifier_set;
    
    @DatabaseField(canBeNull = false)
    protected String _name;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    
    public DbIdentifiers() {
        LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
        setIdentifierSet(new DbIdentifierSets());
        _merchant_reference = loginApi.getCurrentMerchant();
    }
    
    public DbIdentifierSets getIdentifierSet() {
        return _identifier_set;
    }
    
    public long getNabPk() {
        return _nab_pk;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setIdentifierSet(DbIdentifierSets identifier_set) {
        _identifier_set = identifier_set;
    }
    
    public void setNabPk(Long nabPk) {
        _nab_pk = nabPk;
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public DbIdentifiers(long nab_pk) {
        this();
        setNabPk(nab_pk);
    }
    
    public DbIdentifiers(String name) {
        this();
        _name = name;
    }
    
    /**
     * The placeholder set made by this() is discarded here in favour of the given set. The one-arg
     * constructors keep the placeholder, whose _name is null while its schema column is NOT NULL.
     */
    public DbIdentifiers(String name, DbIdentifierSets set) {
        this();
        _name = name;
        _identifier_set = set;
    }
}
