/*
 * Persisted line of a temporary cart, holding one sale item, its quantity and the prices and tax
 * derived from them. The full constructor records merchant, user and cart, stores the quantity and
 * then calls update. Update copies the item's unit price, computes the extended price and, for
 * taxable items, fetches the tax rate from settings. Quantity changes recompute only the extended
 * price, while discount and applied-discount values are set from outside through their setters.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.SettingsApi;

import java.math.BigDecimal;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "temporary_cart_items")
public final class DbTemporaryCartItem extends HasPk
{
  /**
   * No-arg form for ORMLite to build instances when reading rows.
   */
  DbTemporaryCartItem() { }

  DbTemporaryCartItem(DbTemporaryCart cart, DbSaleItem item, int quantity)
  {
    LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);

    _merchant_reference = loginApi.getCurrentMerchant();
    _user_reference = loginApi.getCurrentUser();
    _temporary_cart_reference = cart;

    // Quantity must be set before update, since update multiplies the unit price by it to get the
    // extended price.
    _quantity = quantity;

    update(item);
  }

  BigDecimal getDiscountAmount() {
    return _discount_amount;
  }

  public BigDecimal getAppliedDiscountAmount() {
    return appliedDiscountAmount;
  }

  public void setAppliedDiscountAmount(BigDecimal appliedDiscountAmount) {
      this.appliedDiscountAmount = appliedDiscountAmount;
    }
  public BigDecimal getAppliedDiscountAmountWoServiceFee() {
    return appliedDiscountAmountWoServiceFee;
  }

  public void setAppliedDiscountAmountWoServiceFee(BigDecimal appliedDiscountAmountWoServiceFee) {
      this.appliedDiscountAmountWoServiceFee = appliedDiscountAmountWoServiceFee;
    }
  BigDecimal getDiscountRate() { return _discount_rate; }
  BigDecimal getExtendedPrice() { return _extended_price_amount; }
  int getQuantity() { return _quantity; }
  DbSaleItem getSaleItem() { return _item; }
  BigDecimal getTaxAmount() { return _tax_amount; }
  BigDecimal getTaxRate() { return _tax_rate; }

  /**
   * Adds a signed adjustment to the quantity and refuses results below zero, leaving the line
   * unchanged and returning false. For example, quantity 2 with adjustment -3 gives -1 and is
   * rejected, while adjustment -2 gives 0 and sets the extended price to zero.
   */
  boolean modifyQuantity(int adjustment)
  {
    boolean result = false;

    final int new_quantity = _quantity + adjustment;
    if (new_quantity >= 0)
    {
      _quantity = new_quantity;
      _extended_price_amount = _unit_price_amount.multiply(new BigDecimal(_quantity));

      result = true;
    }

    return result;
  }

  void setDiscountAmount(BigDecimal amount) { _discount_amount = amount; }
  void setDiscountRate(BigDecimal rate) { _discount_rate = rate; }

  /**
   * Like modifyQuantity but takes an absolute value; zero is accepted, and a negative value
   * returns false without changing anything.
   */
  boolean setQuantity(int quantity)
  {
    boolean result = false;

    if (quantity >= 0)
    {
      _quantity = quantity;
      _extended_price_amount = _unit_price_amount.multiply(new BigDecimal(_quantity));

      result = true;
    }

    return result;
  }

  void setTaxAmount(BigDecimal amount) { _tax_amount = amount; }
  void setTaxRate(BigDecimal rate) { _tax_rate = rate; }

  DbTemporaryCartItem update(DbSaleItem item)
  {
    _item = item;
    _unit_price_amount = item.getPrice();

    _extended_price_amount = _unit_price_amount.multiply(new BigDecimal(_quantity));

    // For non-taxable items the tax rate and amount keep whatever they held before. For example,
    // unit price 2.50 and quantity 3 give an extended price of 7.50, and with a rate of 0.10 the
    // tax amount becomes 0.7500.
    if (item.getIsTaxable())
    {
      SettingsApi settingsApi = KoinJavaComponent.get(SettingsApi.class);
      _tax_rate = settingsApi.getTaxRate();
      _tax_amount = _extended_price_amount.multiply(_tax_rate);
    }

    return this;
  }

  @SuppressWarnings({"unused"})
  @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
  private DbMerchantAccount _merchant_reference;

  @SuppressWarnings({"unused"})
  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private DbUserAccount _user_reference;

  @SuppressWarnings({"unused"})
  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private DbTemporaryCart _temporary_cart_reference;

  @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
  private DbSaleItem _item;

  @DatabaseField
  private BigDecimal _discount_rate;

  @DatabaseField
  private BigDecimal _discount_amount;

  @DatabaseField
  private BigDecimal _tax_rate;

  @DatabaseField
  private BigDecimal _tax_amount;

  @DatabaseField
  private BigDecimal appliedDiscountAmount;

  @DatabaseField
  private BigDecimal appliedDiscountAmountWoServiceFee;

  @DatabaseField(canBeNull = false)
  private int _quantity;

  @DatabaseField(canBeNull = false)
  private BigDecimal _unit_price_amount;

  @DatabaseField(canBeNull = false)
  private BigDecimal _extended_price_amount;
}
