/*
 * Persisted sale receipt: an ORMLite-mapped row holding the receipt's money totals, its merchant
 * and user, an optional preauth link and four eagerly loaded child collections of cash sales, card
 * sales, line items and discounts. A new receipt takes its merchant and user from the LoginApi
 * resolved through Koin. Callers then fill in amounts through setters, and some of those setters
 * keep derived totals in step. The child collections must exist before anything is added or
 * listed, either loaded by ORMLite with the row or created empty by initializeForeignCollections.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "sale_transaction_receipts")
public abstract class DbSaleTransactionReceipt extends HasPk {
    /**
     * These names must equal the Java field names of the collections below, because
     * initializeForeignCollections passes them to ORMLite to pick which collection to create.
     */
    public static final String FOREIGN_COLLECTION_CASH_SALES = "_cash_sale_transactions";
    static final String FOREIGN_COLLECTION_RECEIPT_LINE_ITEMS = "_items";
    static final String FOREIGN_COLLECTION_RECEIPT_LINE_DISCOUNTS = "_discounts";
    public static final String FOREIGN_COLLECTION_CREDIT_CARD_SALES = "_credit_card_sale_transactions";
    /**
     * Both references are required columns, and foreignAutoRefresh makes ORMLite load the
     * referenced merchant and user objects whenever this row is read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbMerchantAccount _merchant_reference;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbUserAccount _user_reference;
    @DatabaseField(canBeNull = false)
    private BigDecimal _total_amount;
    @DatabaseField
    private BigDecimal _receipt_tip_amount;
    @DatabaseField
    private BigDecimal _receipt_tip_percent;
    @DatabaseField
    private BigDecimal _tender_amount;

    @DatabaseField
    private BigDecimal _unpaid_amount;

    /**
     * Indexed column, so queries filtering on it can use the index.
     */
    @DatabaseField(index = true)
    private long _nab_pk;
    @DatabaseField
    private String _receipt_invoice_number;
    @DatabaseField
    private BigDecimal _receipt_subtotal_amount;
    @DatabaseField
    private BigDecimal _item_extended_total_amount;
    @DatabaseField
    private BigDecimal _item_discount_total_amount;
    @DatabaseField
    private BigDecimal _receipt_discount_amount;
    @DatabaseField
    private BigDecimal _receipt_discount_total_amount;
    @DatabaseField
    private BigDecimal _receipt_discount_rate;
    @DatabaseField
    private BigDecimal _receipt_tax_amount;
    @DatabaseField
    private BigDecimal _receipt_service_fee_amount;

    /**
     * Null when the receipt has no preauth, which getAllTransactions checks before adding it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected PreauthTransaction _preauth;

    /**
     * Eager collections are filled when the row is read; on a newly built receipt they stay null
     * until initializeForeignCollections runs.
     */
    @ForeignCollectionField(eager = true)
    protected ForeignCollection<CashSaleTransaction> _cash_sale_transactions;

    @ForeignCollectionField(eager = true)
    protected ForeignCollection<CreditCardSaleTransaction> _credit_card_sale_transactions;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<SaleTransactionReceiptLineItem> _items;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<DbSaleTransactionReceiptDiscount> _discounts;

    DbSaleTransactionReceipt() {
        // LoginApi is resolved from Koin on every construction, so a Koin context providing it
        // must be running before any receipt is created.
        LoginApi loginAPI = KoinJavaComponent.<LoginApi>get(LoginApi.class);
        // Starting at zero gives setTipAmount and getTotalWithTips a non-null value to add to.
        _total_amount = BigDecimal.ZERO;
        _merchant_reference = loginAPI.getCurrentMerchant();
        _user_reference = loginAPI.getCurrentUser();
    }

    public DbSaleTransactionReceipt(BigDecimal total_amount) {
        this();
        // Total and subtotal both start at the given amount; setTipAmount needs this total to be
        // non-null.
        _total_amount = total_amount;
        _receipt_subtotal_amount = total_amount;
    }

    public void addLineItems(ArrayList<SaleTransactionReceiptLineItem> items) {
        // Adding to an ORMLite foreign collection also inserts each item into its table, so the
        // collection must be initialized first.
        _items.addAll(items);
    }

    /**
     * Builds a new list on each call in a fixed order: cash sales, then card sales, then the
     * preauth if present. Changing the returned list does not touch the receipt's collections, and
     * both collections must be non-null.
     */
    public List<DbTransaction> getAllTransactions() {
        List<DbTransaction> transactions = new ArrayList<>();
        transactions.addAll(_cash_sale_transactions);
        transactions.addAll(_credit_card_sale_transactions);
        if (_preauth != null) {
            transactions.add(_preauth);
        }
        return transactions;
    }

    public ForeignCollection<CashSaleTransaction> getCashSaleTransactions() {
        return _cash_sale_transactions;
    }

    public ForeignCollection<CreditCardSaleTransaction> getCreditCardSaleTransactions() {
        return _credit_card_sale_transactions;
    }

    public String getInvoiceNumber() {
        return _receipt_invoice_number;
    }

    public BigDecimal getItemDiscountTotal() { return _item_discount_total_amount; }

    public BigDecimal getItemExtendedTotal() { return _item_extended_total_amount; }

    public long getNabPk() { return _nab_pk; }

    public PreauthTransaction getPreauthTransaction() { return _preauth; }

    public BigDecimal getReceiptDiscountAmount() { return _receipt_discount_amount; }
    
    public BigDecimal getReceiptDiscountRate() { return _receipt_discount_rate; }
    
    public BigDecimal getReceiptDiscountTotalAmount() { return _receipt_discount_total_amount; }

    public ForeignCollection<DbSaleTransactionReceiptDiscount> getReceiptDiscounts() { return _discounts; }

    public ForeignCollection<SaleTransactionReceiptLineItem> getReceiptLineItems() {
        return _items;
    }

    public BigDecimal getServiceFeeAmount() {
        return _receipt_service_fee_amount;
    }

    public BigDecimal getSubtotal() {
        return _receipt_subtotal_amount;
    }

    public BigDecimal getTaxAmount() {
        return _receipt_tax_amount;
    }

    public BigDecimal getTenderAmount() { return _tender_amount; }

    public BigDecimal getTipAmount() {
        return _receipt_tip_amount;
    }

    public BigDecimal getTipPercent() {
        return _receipt_tip_percent;
    }

    public BigDecimal getTotal() {
        return _total_amount;
    }

    public BigDecimal getTotalWithTips() {
        // Adds the tip on top of whatever the total currently holds, e.g. total 20.00 with tip
        // 3.00 gives 23.00; with no tip the total is returned as is.
        BigDecimal total_with_tips = _total_amount;

        if (_receipt_tip_amount != null) {
            total_with_tips = total_with_tips.add(_receipt_tip_amount);
        }

        return total_with_tips;
    }

    public BigDecimal getUnpaidAmount() { return _unpaid_amount; }

    /**
     * Creates empty collections bound to this receipt for one not yet read from the database. It
     * replaces any existing collections, so it must run before children are added, not after.
     */
    public void initializeForeignCollections(Dao<SaleTransactionReceipt, Long> receipt_dao) throws SQLException {
        _items = receipt_dao.getEmptyForeignCollection(FOREIGN_COLLECTION_RECEIPT_LINE_ITEMS);
        _discounts = receipt_dao.getEmptyForeignCollection(FOREIGN_COLLECTION_RECEIPT_LINE_DISCOUNTS);
        _cash_sale_transactions = receipt_dao.getEmptyForeignCollection(FOREIGN_COLLECTION_CASH_SALES);
        _credit_card_sale_transactions = receipt_dao.getEmptyForeignCollection(FOREIGN_COLLECTION_CREDIT_CARD_SALES);
    }

    public void setForeignCollectionCreditCardSales(CreditCardSaleTransaction creditCardSaleTransaction) {
        _credit_card_sale_transactions.add(creditCardSaleTransaction);
    }

    public void setInvoiceNumber(String invoiceNumber) {
        _receipt_invoice_number = invoiceNumber;
    }

    public void setItemDiscountTotal(BigDecimal discountTotal) {
        _item_discount_total_amount = discountTotal;
        // The combined discount is recomputed only when both parts are set, e.g. items 2.00 and
        // receipt 3.00 give 5.00; if either is null the combined value keeps whatever it held
        // before.
        if (_item_discount_total_amount != null && _receipt_discount_amount != null) {
            _receipt_discount_total_amount = _item_discount_total_amount.add(_receipt_discount_amount);
        }
    }

    public void setItemExtendedTotal(BigDecimal extendedTotal) {
        _item_extended_total_amount = extendedTotal;
    }

    public void setNabPk(long nabPk) {
        _nab_pk = nabPk;
    }

    public void setPreauthTransaction(PreauthTransaction preauthTransaction) { _preauth = preauthTransaction; }
    
    public void setReceiptDiscountAmount(BigDecimal receiptDiscount) {
        _receipt_discount_amount = receiptDiscount;
        // Same rule as setItemDiscountTotal, so the two setters can be called in either order.
        if (_item_discount_total_amount != null && _receipt_discount_amount != null) {
            _receipt_discount_total_amount = _item_discount_total_amount.add(_receipt_discount_amount);
        }
    }
    
    public void setReceiptDiscountRate(BigDecimal receiptDiscountRate) { _receipt_discount_rate = receiptDiscountRate; }

    public void setReceiptLineItems(SaleTransactionReceiptLineItem saleTransactionReceiptLineItem) {
        _items.add(saleTransactionReceiptLineItem);
    }

    public void setServiceFeeAmount(BigDecimal serviceFee) {
        _receipt_service_fee_amount = serviceFee;
    }

    public void setSubtotal(BigDecimal subtotal) {
        _receipt_subtotal_amount = subtotal;
    }
  
    public void setTaxAmount(BigDecimal taxAmount) {
        _receipt_tax_amount = taxAmount;
    }

    public void setTenderAmount(BigDecimal tenderAmount) { _tender_amount = tenderAmount; }

    /**
     * Keeps the tip inside the total by taking the old tip out before adding the new one. For
     * example, total 45.00 with setTipAmount(5.00) gives 50.00; then setTipAmount(8.00) gives
     * 50.00 - 5.00 + 8.00 = 53.00. Both the argument and the total must be non-null.
     */
    public void setTipAmount(BigDecimal tipAmount) {
        if (_receipt_tip_amount != null) {
            _total_amount = _total_amount.subtract(_receipt_tip_amount);
        }
        _receipt_tip_amount = tipAmount;
        _total_amount = _total_amount.add(tipAmount);

    }

    /**
     * Changes only the stored tip and leaves the total alone; a later setTipAmount will still
     * subtract this tip from the total as if it had been added.
     */
    public void setTipAmountOnly(BigDecimal tipAmount) {
        _receipt_tip_amount = tipAmount;
    }

    public void setTipPercent(BigDecimal tipPercent) {
        _receipt_tip_percent = tipPercent;
    }

    /**
     * Replaces the total outright, including any tip previously folded in by setTipAmount.
     */
    public void setTotal(BigDecimal total) {
        _total_amount = total;
    }

    public void setUnpaidAmount(BigDecimal unpaidAmount) { _unpaid_amount = unpaidAmount; }
}
