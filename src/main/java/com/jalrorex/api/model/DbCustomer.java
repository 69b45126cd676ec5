/*
 * Stores a customer as an ORMLite row in customers, tied to the merchant that is current when the
 * public constructor runs, with names, phone and a remote id in _nab_pk. The no-argument
 * constructor serves ORMLite loading and sets no merchant. The public constructor fills the names
 * and the merchant through init.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "customers")
public class DbCustomer extends HasPk {

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;

    @DatabaseField
    protected String _first_name = "";

    @DatabaseField
    protected String _last_name = "";

    @DatabaseField(index = true)
    protected long _nab_pk;

    @DatabaseField
    protected String _phone_number;

    /**
     * Not annotated, so it is never stored and is zero on every loaded row.
     */
    public long payAnywhereId;

    DbCustomer() {
    }

    public DbCustomer(String firstName, String lastName) {
        init(firstName, lastName);
    }

    public String getFirstName() {
        return _first_name;
    }

    public String getLastName() {
        return _last_name;
    }

    public long getMerchantCustomerId() {
        return _nab_pk;
    }

    public String getPhoneNumber() {
        return _phone_number;
    }

    public boolean hasRemoteId() {
        // Either id being positive is enough; when both are zero or negative, this returns false.
        return _nab_pk > 0 || payAnywhereId > 0;
    }

    protected void init(String firstName, String lastName) {
        // The merchant reference column is not nullable, so LoginApi must supply a current
        // merchant for a customer built this way to be insertable.
        final LoginApi loginApi = (LoginApi) KoinJavaComponent.get(LoginApi.class);

        _first_name = firstName;
        _last_name = lastName;
        _merchant_reference = loginApi.getCurrentMerchant();
    }

    public void setFirstName(String firstName) {
        _first_name = firstName;
    }

    public void setLastName(String lastName) {
        _last_name = lastName;
    }

    public void setMerchantCustomerId(long nabId) {
        _nab_pk = nabId;
    }

    public void setPhoneNumber(String phoneNumber) {
        _phone_number = phoneNumber;
    }
}
