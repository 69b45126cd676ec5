/*
 * Turns the current cart, read through CartApi's static accessors, into a persisted sale receipt.
 * saveCartToCurrentReceipt builds a SaleTransactionReceipt with totals, line items, item options
 * and cart discounts, then passes it to saveCurrentReceiptToDb. That method writes the receipt row
 * and links the child rows to it. Both methods get their DAOs from the CoreDbHelper held by
 * mGeneralApi, while InventoryApi and the Android Context are fetched from Koin at call time.
 * Subclasses supply the rest of ISaleServiceCore.
 */
package com.jalrorex.api.helpers;

import android.content.Context;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.jalrorex.api.CartApi;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.InventoryApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.interfaces.ISaleServiceCore;
import com.jalrorex.api.model.DbOptionSetMembers;
import com.jalrorex.api.model.DbSaleTransactionReceiptDiscount;
import com.jalrorex.api.model.DbSalesReceiptLineItemOptions;
import com.jalrorex.api.model.Discount;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionItem;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.api.model.SaleTransactionReceiptLineItem;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.R;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;

import java.sql.SQLException;

import org.koin.java.KoinJavaComponent;

public abstract class AbstractSaleHelperDB implements ISaleServiceCore {
    private static final String TAG = AbstractSaleHelperDB.class.getSimpleName();

    protected static final long MAX_OFFLINE_TXN_ALLOWED = 100;
    /**
     * Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which fits in the int
     * arithmetic before it widens to long.
     */
    protected static final long OFFLINE_TXN_MAX_TIME_THRESHOLD = 3 * 24 * 60 * 60 * 1000;

    protected GeneralApi mGeneralApi;
    protected LoginApi loginApi;
    protected SettingsApi mSettingsApi;
    protected AppSourceProvider appSourceProvider;

    public AbstractSaleHelperDB(GeneralApi generalApi, LoginApi loginApi, SettingsApi settingsApi,
                                AppSourceProvider appSourceProvider) {
        this.mGeneralApi = generalApi;
        this.loginApi = loginApi;
        this.mSettingsApi = settingsApi;
        this.appSourceProvider = appSourceProvider;
    }

    /**
     * Builds a receipt from the cart and persists it. Returns a Receipt wrapped around the saved
     * record, or null if any database step throws SQLException. The receipt argument is
     * overwritten and never read.
     */
    @Override
    @Nullable
    public Receipt saveCartToCurrentReceipt(Receipt receipt, boolean isImplicitAuthNeeded) {
        SaleTransactionReceipt tempReceipt = new SaleTransactionReceipt();
        // The total is set only when the cart total is above zero, so a zero total leaves it
        // unset; the stored value comes from the isImplicitAuthNeeded overload, not the one tested
        // here.
        if (CartApi.getTotal().isGreaterThanZero()) {
            tempReceipt.setTotal(CartApi.getTotal(isImplicitAuthNeeded).toBigDecimal());
        }
        tempReceipt.setTaxAmount(CartApi.getTax().toBigDecimal());
        tempReceipt.setItemDiscountTotal(CartApi.getItemLevelDiscountTotal().toBigDecimal());
        tempReceipt.setReceiptDiscountAmount(CartApi.getCartLevelDiscountTotal().toBigDecimal());
        // The receipt subtotal excludes cart-level discounts: a 20.00 subtotal with a 2.00 cart
        // discount stores 18.00. A zero subtotal leaves the field unset.
        if (CartApi.getSubtotal().isGreaterThanZero()) {
            Money receiptSubtotal = Money.subtract(CartApi.getSubtotal(),
                    CartApi.getCartLevelDiscountTotal());
            tempReceipt.setSubtotal(receiptSubtotal.toBigDecimal());
        }

        // The service fee is recorded only when the cart has it enabled.
        if (CartApi.isServiceFeeEnabled()) {
            tempReceipt.setServiceFeeAmount(CartApi.getServiceFee().toBigDecimal());
        }

        CoreDbHelper dbHelper = mGeneralApi.getDbHelper();
        try {
            // Foreign collections must be initialized against the receipt DAO before
            // getReceiptLineItems and getReceiptDiscounts are used below.
            tempReceipt.initializeForeignCollections(dbHelper.getSaleTransactionReceiptDao());
            ForeignCollection<SaleTransactionReceiptLineItem> receiptLineItems = tempReceipt.getReceiptLineItems();

            for (SaleTransactionItem txnItem : CartApi.getCartItems()) {
                // Items with zero or negative quantity get no line and no option rows.
                if (txnItem.getQuantity().compareTo(ItemQuantity.ZERO) > 0) {
                    // Taxable items take the current tax rate from settings before the line is
                    // built; this also changes the cart item itself.
                    if (txnItem.isTaxable()) {
                        txnItem.setTaxRate(mSettingsApi.getTaxRate());
                    }

                    // InventoryApi is resolved from Koin for each item to build that item's
                    // category string.
                    String categoriesStr = ((InventoryApi) KoinJavaComponent.get(InventoryApi.class)).getCategoriesString(txnItem); //Koin
                    SaleTransactionReceiptLineItem itemLine = new SaleTransactionReceiptLineItem(txnItem,
                            categoriesStr, tempReceipt);
                    receiptLineItems.add(itemLine);

                    ForeignCollection<DbSalesReceiptLineItemOptions> receiptLineItemOptions = itemLine.getReceiptLineItemOptions();

                    // Each selected option member becomes one option row holding its option's
                    // name, its price and its key. A null or empty selection adds none.
                    if (txnItem.getSelectedOptionMembers() != null && !txnItem.getSelectedOptionMembers().isEmpty()) {
                        for (DbOptionSetMembers optionMember : txnItem.getSelectedOptionMembers()) {
                            DbSalesReceiptLineItemOptions lineItemOption = new DbSalesReceiptLineItemOptions(itemLine);
                            lineItemOption.setName(optionMember.getOption().getName());
                            lineItemOption.setPrice(optionMember.getPrice());
                            lineItemOption.setOptionMemberNabPk((optionMember.getNabPk()));

                            receiptLineItemOptions.add(lineItemOption);
                        }
                    }

                    // An express modifier adds one more option row, marked inactive and with no
                    // option-member key.
                    if (txnItem.getExpressModifierName() != null) {
                        DbSalesReceiptLineItemOptions lineItemOption = new DbSalesReceiptLineItemOptions(itemLine);
                        lineItemOption.setName(txnItem.getExpressModifierName());
                        lineItemOption.setPrice(txnItem.getExpressModifierPrice().toBigDecimal());
                        lineItemOption.setIsActive(false);
                        receiptLineItemOptions.add(lineItemOption);
                    }
                }
            }
            // Cart discounts fill the receipt's discount collection: amount discounts first, then
            // percent discounts.
            ForeignCollection<DbSaleTransactionReceiptDiscount> receiptsDiscountsCollection =
                    tempReceipt.getReceiptDiscounts();
            // The Context is needed only for the fallback discount name.
            Context ctx = KoinJavaComponent.get(Context.class);

            for (Discount cartAmountDiscount : CartApi.getCartAmountDiscounts()) {
                DbSaleTransactionReceiptDiscount discountTransactionReceiptAmt = new DbSaleTransactionReceiptDiscount(tempReceipt);
                // A discount without a name is labelled with the express_discount string resource.
                if (cartAmountDiscount.isNameExists()) {
                    discountTransactionReceiptAmt.setName(cartAmountDiscount.getName());
                } else {
                    String discountName = ctx.getResources().getString(R.string.express_discount);
                    discountTransactionReceiptAmt.setName(discountName);
                }

                discountTransactionReceiptAmt.setDiscountNabPk(cartAmountDiscount.getNabPk());
                discountTransactionReceiptAmt.setDiscountAmount(cartAmountDiscount.getAppliedDollarAmount().toBigDecimal());
                receiptsDiscountsCollection.add(discountTransactionReceiptAmt);
            }

            for (Discount cartPercentDiscount : CartApi.getCartPercentDiscounts()) {
                DbSaleTransactionReceiptDiscount discountTransactionReceiptPct = new DbSaleTransactionReceiptDiscount(tempReceipt);
                if (cartPercentDiscount.isNameExists()) {
                    discountTransactionReceiptPct.setName(cartPercentDiscount.getName());
                } else {
                    String discountName = ctx.getResources().getString(R.string.express_discount);
                    discountTransactionReceiptPct.setName(discountName);
                }
                discountTransactionReceiptPct.setDiscountNabPk(cartPercentDiscount.getNabPk());
                // Percent discounts also keep their rate next to the dollar amount actually
                // applied.
                discountTransactionReceiptPct.setDiscountRate(cartPercentDiscount.getValue());
                discountTransactionReceiptPct.setDiscountAmount(cartPercentDiscount.getAppliedDollarAmount().toBigDecimal());
                receiptsDiscountsCollection.add(discountTransactionReceiptPct);
            }

            // Persisting can throw SQLException. It is logged there and again in the catch below,
            // and then null is returned.
            saveCurrentReceiptToDb(tempReceipt);

            receipt = new Receipt(tempReceipt);
            return receipt;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Creates the receipt, then re-links and updates each line item and option to it, then creates
     * the discounts; errors are logged and rethrown.
     */
    protected void saveCurrentReceiptToDb(SaleTransactionReceipt currentReceipt) throws SQLException {
        CoreDbHelper dbHelper = mGeneralApi.getDbHelper();
        try {
            CloseableWrappedIterable<SaleTransactionReceiptLineItem> receiptLineItems =
                    currentReceipt.getReceiptLineItems().getWrappedIterable();
            // The receipt row is created first so that the line items and discounts written after
            // it can point to it.
            dbHelper.getSaleTransactionReceiptDao().create(currentReceipt);

            for (SaleTransactionReceiptLineItem receiptLineItem : receiptLineItems) {
                // Line items and their options are updated, not created, so their rows must
                // already exist. Each line is re-pointed to the saved receipt, and each option to
                // its line.
                receiptLineItem.setReceipt(currentReceipt);
                dbHelper.getSaleTransactionReceiptLineItemDao().update(receiptLineItem);

                CloseableWrappedIterable<DbSalesReceiptLineItemOptions> receiptLineItemOptions =
                        receiptLineItem.getReceiptLineItemOptions().getWrappedIterable();
                for (DbSalesReceiptLineItemOptions item : receiptLineItemOptions) {
                    item.setSalesReceiptLineItemId(receiptLineItem);
                    dbHelper.getSalesReceiptLineItemOptionsDao().update(item);
                }
            }

            // Discounts, by contrast, are inserted here as new rows.
            for(DbSaleTransactionReceiptDiscount discount : currentReceipt.getReceiptDiscounts()){
                dbHelper.getSaleTransactionReceiptDiscountsDao().create(discount);
            }

        } catch (SQLException e) {
            NABLog.e(TAG, e);
            throw e;
        }
    }
}
