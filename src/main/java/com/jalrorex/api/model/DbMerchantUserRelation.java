/*
 * Links one merchant account to one user account with a UserRole, one row per pairing in
 * merchant_user_relations. ORMLite uses the package-private no-arg constructor and refreshes both
 * references on load. The public constructor sets all three fields that the schema marks NOT NULL.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.login.UserRole;

@DatabaseTable(tableName = "merchant_user_relations")
public class DbMerchantUserRelation extends HasPk {
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbMerchantAccount _merchant_reference;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbUserAccount _user_reference;
    
    @DatabaseField(canBeNull = false)
    private UserRole _role;
    
    /**
     * Package-private, so the merchant side is read only from within this package.
     */
    DbMerchantAccount getMerchant() {
        return _merchant_reference;
    }
    
    public DbUserAccount getUser() {
        return _user_reference;
    }
    
    public UserRole getUserRole() {
        return _role;
    }
    
    DbMerchantUserRelation() {
    }
    
    @SuppressWarnings("unused")
    public DbMerchantUserRelation(DbMerchantAccount merchantRef, DbUserAccount userRef, UserRole role) {
        _merchant_reference = merchantRef;
        _user_reference = userRef;
        _role = role;
    }
}
