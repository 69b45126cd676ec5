/*
 * Persisted shopping cart row for the temporary_carts table, stored with ORMLite and linked to the
 * current merchant and user. Construction gets the login service from Koin to record ownership and
 * starts every monetary total at zero. The totals are then written only through the
 * package-private setters, so code outside this package can read the item collection but cannot
 * change the amounts.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import java.math.BigDecimal;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "temporary_carts")
public final class DbTemporaryCart extends HasPk
{
  /**
   * ORMLite also builds rows through this no-arg constructor, so the login lookup runs on every
   * load as well as on creation.
   */
  DbTemporaryCart()
  {
    LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);

    _discount_rate = BigDecimal.ZERO;
    _discount_amount = BigDecimal.ZERO;
    _subtotal_amount = BigDecimal.ZERO;
    _tax_amount = BigDecimal.ZERO;
    _total_amount = BigDecimal.ZERO;

    _merchant_reference = loginApi.getCurrentMerchant();
    _user_reference = loginApi.getCurrentUser();
  }

  public ForeignCollection<DbTemporaryCartItem> getCartItems() { return _cart_items; }
  BigDecimal getDiscountAmount() { return _discount_amount; }
  BigDecimal getDiscountRate() { return _discount_rate; }
  BigDecimal getSubTotal() { return _subtotal_amount; }
  BigDecimal getTaxAmount() { return _tax_amount; }
  BigDecimal getTotal() { return _total_amount; }

  void setDiscountAmount(BigDecimal amount) { _discount_amount = amount; }
  void setDiscountRate(BigDecimal rate) { _discount_rate = rate; }
  void setSubtotal(BigDecimal subtotal_amount) { _subtotal_amount = subtotal_amount; }
  void setTaxAmount(BigDecimal amount) { _tax_amount = amount; }
  void setTotal(BigDecimal amount) { _total_amount = amount; }

  @SuppressWarnings({"unused"})
  @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
  private DbMerchantAccount _merchant_reference;

  /**
   * Loaded eagerly, so the cart's items arrive with the cart itself; rows in temporary_cart_items
   * point back here through their cart reference.
   */
  @ForeignCollectionField(eager = true)
  private ForeignCollection<DbTemporaryCartItem> _cart_items;

  @SuppressWarnings({"unused"})
  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private DbUserAccount _user_reference;

  @DatabaseField
  private BigDecimal _discount_rate;

  @DatabaseField
  private BigDecimal _discount_amount;

  @DatabaseField
  private BigDecimal _subtotal_amount;

  @DatabaseField
  private BigDecimal _tax_amount;

  @DatabaseField
  private BigDecimal _total_amount;
}
