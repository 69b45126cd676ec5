/*
 * Stores one row per user who has logged in on the device. The server id and name are set only by
 * the constructor and have no setters. The PIN, login setting and default merchant can change
 * afterwards, and the default merchant is loaded with the row.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user who has logged in on this device: the server id and user name, the encrypted PIN, and
 * which merchant account to open after login.
 */
@DatabaseTable(tableName = "user_accounts")
public class DbUserAccount extends HasPk {

    /** Which merchant account a login opens. */
    public enum MerchantAccountLoginSetting {
        ASK_EVERY_TIME,
        USE_DEFAULT,
        USE_LAST
    }

    @DatabaseField(index = true)
    protected long _nab_pk;
    @DatabaseField
    protected String _user_name;
    @DatabaseField
    protected String _pin; // encrypted
    /**
     * ORMLite keeps an enum by its constant name by default, so renaming a constant in
     * MerchantAccountLoginSetting stops stored rows from matching it.
     */
    @DatabaseField
    protected MerchantAccountLoginSetting _merchant_account_login_setting;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _default_merchant_account;

    public DbUserAccount() {
    }

    public DbUserAccount(long nabPk, String userName) {
        _nab_pk = nabPk;
        _user_name = userName;
    }

    public long getNabPk() {
        return _nab_pk;
    }

    public String getUserName() {
        return _user_name;
    }

    public String getPin() {
        return _pin;
    }

    /**
     * Stores the value as given; nothing here encrypts it, so callers pass the PIN already
     * encrypted.
     */
    public void setPin(String pin) {
        _pin = pin;
    }

    public MerchantAccountLoginSetting getMerchantAccountLoginSetting() {
        return _merchant_account_login_setting;
    }

    public void setMerchantAccountLoginSetting(MerchantAccountLoginSetting setting) {
        _merchant_account_login_setting = setting;
    }

    public DbMerchantAccount getDefaultMerchantAccount() {
        return _default_merchant_account;
    }

    public void setDefaultMerchantAccount(DbMerchantAccount merchantAccount) {
        _default_merchant_account = merchantAccount;
    }
}
