/*
 * Maps an email address to the ORMLite table emails, tied to a merchant account and carrying an
 * indexed _nab_pk. The no-arg constructor leaves the merchant reference empty for ORMLite to fill
 * when it loads rows. The String constructor resolves LoginApi through Koin and stamps the current
 * merchant.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "emails")
public final class DbEmail extends HasPk {
    
    /**
     * Matches the default ORMLite column name of _email, so queries can filter on that column by
     * this constant.
     */
    @SuppressWarnings("unused")
    public static final String FIELD_EMAIL = "_email";
    
    
    @DatabaseField(canBeNull = false)
    private String _email;
    
    @DatabaseField(index = true)
    private long _nab_pk;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbMerchantAccount _merchant_reference;
    
    @SuppressWarnings("unused")
    public DbEmail() {
    }
    
    public String getEmail() {
        return _email;
    }
    
    public long getNabPk() {
        return _nab_pk;
    }
    
    @SuppressWarnings("unused")
    public void setEmail(String email) {
        _email = email;
    }
    
    @SuppressWarnings("unused")
    public void setNabPk(long nabPk) {
        _nab_pk = nabPk;
    }
    
    
    public DbEmail(String email) {
        LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
        _email = email;
        _merchant_reference = loginApi.getCurrentMerchant();
    }
}
