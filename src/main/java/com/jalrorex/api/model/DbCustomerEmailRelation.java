/*
 * Links one Customer to one DbEmail as a join row in customer_email_relations, under the merchant
 * that is current when the public constructor runs. All three references are required and are
 * refreshed on load.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "customer_email_relations")
public final class DbCustomerEmailRelation extends HasPk {

    /**
     * These match the column names ORMLite gives the _customer and _email foreign fields by
     * appending _id to the field name, so queries can filter on them.
     */
    public static final String FOREIGN_FIELD_CUSTOMER = "_customer_id";
    public static final String FOREIGN_FIELD_EMAIL = "_email_id";

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbMerchantAccount _merchant_reference;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbEmail _email;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Customer _customer;

    DbCustomerEmailRelation() {
    }

    public DbCustomerEmailRelation(Customer customer, DbEmail email) {
        final LoginApi loginApi = (LoginApi) KoinJavaComponent.get(LoginApi.class);

        this._email = email;
        this._customer = customer;
        this._merchant_reference = loginApi.getCurrentMerchant();
    }

    public Customer getCustomer() {
        return _customer;
    }

    public DbEmail getEmail() {
        return _email;
    }
}
