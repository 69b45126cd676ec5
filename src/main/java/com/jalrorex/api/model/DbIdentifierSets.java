/*
 * Persists a named identifier set for a merchant in the identifier_sets table. It also holds an
 * in-memory list of DbIdentifiers that ORMLite does not store, because that list has no
 * DatabaseField annotation. Every constructor runs the no-arg one first, which resolves LoginApi
 * through Koin and attaches the current merchant, so a Koin context must be running even when
 * ORMLite loads rows.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "identifier_sets")
public class DbIdentifierSets extends HasPk {
    
    @SuppressWarnings("unused")
    public static final String FIELD_NAME = "_name";
    
    
    @DatabaseField(index = true)
    protected long _nab_pk;
    
    /**
     * This class only appends to this list, so getIdentifiers hands out the same list that later
     * additions change.
     */
    protected List<DbIdentifiers> _identifiers = new ArrayList<>();
    
    @DatabaseField(canBeNull = false)
    protected String _name;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    
    public DbIdentifierSets() {
        LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
        _merchant_reference = loginApi.getCurrentMerchant();
    }
    
    public void addIdentifier(DbIdentifiers identifier) {
        _identifiers.add(identifier);
    }
    
    public List<DbIdentifiers> getIdentifiers() {
        return _identifiers;
    }
    
    public long getNabPk() {
        return _nab_pk;
    }
    
    public String getName() {
        return _name;
    }
    
    /**
     * Appends to the existing list rather than replacing it, so passing [a, b] twice leaves four
     * entries.
     */
    @SuppressWarnings("unused")
    public void setIdentifiers(List<DbIdentifiers> identifiers) {
        _identifiers.addAll(identifiers);
    }
    
    public void setNabPk(Long nabPk) {
        _nab_pk = nabPk;
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public DbIdentifierSets(long nab_pk) {
        this();
        setNabPk(nab_pk);
    }
    
    public DbIdentifierSets(String name) {
        this();
        _name = name;
    }
}
