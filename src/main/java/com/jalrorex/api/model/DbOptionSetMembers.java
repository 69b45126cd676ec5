/*
 * Places one DbOptions inside a DbOptionSets at a given price, stored in option_set_members with
 * an applied price, a service amount, an active flag and the current merchant. Every constructor
 * except the no-arg one funnels through the BigDecimal constructor. That constructor sets _nab_pk
 * to -1, copies the price into both _price and _applied_price, attaches a blank DbOptions and
 * reads the merchant from LoginApi via Koin. The other constructors then overwrite these defaults
 * from a DbOptions and set, a ReceiptItemModifiers, or a DbSalesReceiptLineItemOptions.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import java.math.BigDecimal;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "option_set_members")
public class DbOptionSetMembers extends HasPk {
    
    public static final String FIELD_OPTION_ID = "_option_id";
    public static final String FIELD_PRICE = "_price";
    
    
    @DatabaseField(canBeNull = false)
    private BigDecimal _applied_price;
    
    @DatabaseField(index = true)
    protected long _nab_pk;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbOptions _option;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbOptionSets _option_set;
    
    @DatabaseField(canBeNull = false)
    private BigDecimal _price;
    
    /**
     * Plain field without a DatabaseField annotation, so ORMLite neither stores nor loads it.
     */
    public long receiptLineItemId;
    
    @DatabaseField(canBeNull = false)
    protected boolean _is_active = true;
    
    /**
     * Defaults to zero so the NOT NULL column is filled when no service amount is set.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _service_amount = BigDecimal.ZERO;
    
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    
    DbOptionSetMembers() {
    }
    
    /**
     * Only _nab_pk is checked, so two members that both still carry -1 from construction compare
     * equal even if their options differ. Null or any other type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DbOptionSetMembers)) {
            return false;
        }
        var comp = (DbOptionSetMembers) obj;
        return comp.getNabPk() == this.getNabPk();
    }
    
    public BigDecimal getAppliedPrice() {
        return _applied_price;
    }
    
    public long getNabPk() {
        return _nab_pk;
    }
    
    public DbOptions getOption() {
        return _option;
    }
    
    public DbOptionSets getOptionSet() {
        return _option_set;
    }
    
    public BigDecimal getPrice() {
        return _price;
    }
    
    public BigDecimal getServiceAmount() {
        return _service_amount;
    }
    
    public boolean isActive() {
        return _is_active;
    }
    
    public void setAppliedPrice(BigDecimal appliedPrice) {
        _applied_price = appliedPrice;
    }
    
    public void setIsActive(boolean isActive) {
        _is_active = isActive;
    }
    
    public void setNabPk(Long nab_pk) {
        _nab_pk = nab_pk;
    }
    
    public void setOption(DbOptions option) {
        _option = option;
    }
    
    public void setOptionSet(DbOptionSets optionSet) {
        _option_set = optionSet;
    }
    
    public void setPrice(BigDecimal price) {
        _price = price;
    }
    
    public void setServiceAmount(BigDecimal amount) {
        _service_amount = amount;
    }
    
    public DbOptionSetMembers(BigDecimal price) {
        LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
        setNabPk(-1L);
        setPrice(price);
        setAppliedPrice(price);
        setOption(new DbOptions());
        _merchant_reference = loginApi.getCurrentMerchant();
    }
    
    /**
     * this(price) already set -1, the price and the applied price, so those repeated calls leave
     * the values unchanged. The blank DbOptions it attached is replaced by the given option.
     */
    public DbOptionSetMembers(DbOptions option, BigDecimal price, DbOptionSets optionSet) {
        this(price);
        setNabPk(-1L);
        setOptionSet(optionSet);
        setPrice(price);
        setOption(option);
        setAppliedPrice(price);
    }
    
    /**
     * The modifier's price is converted with toBigDecimal, and its getId replaces the -1 in
     * _nab_pk.
     */
    public DbOptionSetMembers(ReceiptItemModifiers option) {
        this(option.getPrice().toBigDecimal());
        setAppliedPrice(option.getPrice().toBigDecimal());
        setNabPk(option.getId());
    }
    
    public DbOptionSetMembers(DbSalesReceiptLineItemOptions option) {
        this(option.getPrice());
        setAppliedPrice(option.getPrice());
        setNabPk(option.getOptionMemberNabPk());
    }
}
