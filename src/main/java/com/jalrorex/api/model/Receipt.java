/*
 * Models one sale receipt as an Android Parcelable. It holds the money totals, the invoice and
 * ticket descriptors, the cash, credit-card, pre-auth and ACH transactions with their voids and
 * refunds, the line items and the cart-level discounts. A receipt is built empty, from a stored
 * database row, from a receipt-detail JSON through parseTransactionDetails, or from an open-ticket
 * JSON through parseOpenTicketsInformation; both JSON paths end in parseReceiptItemInformation,
 * which adds items and discounts. The JSON parsers attach the transactions, voids and refunds they
 * create to this receipt and copy their coordinates into the receipt's own latitude and longitude,
 * so the last one parsed with a location wins. Split tender, service-fee spreading and discount
 * ordering are computed on demand from the stored lists, and writeToParcel and readFromParcel must
 * write and read the fields in the same order.
 */
package com.jalrorex.api.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.os.ParcelCompat;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.Validator;
import com.jalrorex.api.interfaces.CustomerInterface;
import com.jalrorex.api.membership.enums.MembershipBrand;
import com.jalrorex.api.membership.enums.MembershipValueType;
import com.jalrorex.api.membership.model.Coupon;
import com.jalrorex.api.model.loyalty.LoyaltyStatusModel;
import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.R;
import com.jalrorex.data.db.CategoryQueries;
import com.jalrorex.data.di.AppRunningModeScope;
import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.ext.StringExtKt;
import com.jalrorex.domain.payments.AchInputTypeKt;
import com.jalrorex.domain.payments.CreditCardNetworkKt;
import com.jalrorex.domain.payments.InputTypeKt;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

/**
 * Parcelable through writeToParcel, readFromParcel and CREATOR; Cloneable backs the shallow clone
 * at the end of the class.
 */
public class Receipt implements Parcelable, Cloneable {

    /**
     * Resolved from Koin as each receipt object is built, so every constructor, including the
     * Parcel one, needs GeneralApi registered in the container. Within this class it is read only
     * by isTransactionFromMobileApp, which answers false in test-drive mode.
     */
    final GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
    /**
     * Cart-level discounts, filled by the database constructor, by parseReceiptItemInformation
     * from discount_lines or cart_discounts, by readFromParcel and by addReceiptLevelDiscount.
     * getReceiptLevelDiscounts hands out this same list, so edits made through it change the
     * receipt. The field is final and set in the no-arg constructor, which every other constructor
     * calls first.
     */
    @NonNull
    private final ArrayList<ReceiptDiscount> mReceiptLevelDiscounts;
    /**
     * Null until a source provides it; null and zero both mean no service fee to
     * isServiceFeeExist, and getSubtotalWithServiceFee adds nothing for null. writeToParcel writes
     * null as "0", so a receipt rebuilt from a parcel holds zero Money here instead of null.
     */
    private Money mServiceFee;
    @NonNull
    private final ArrayList<ReceiptCashTransaction> mCashTransactions;
    @NonNull
    private final ArrayList<ReceiptCreditCardTransaction> mCreditCardTransactions;
    /**
     * The database constructor keeps at most one pre-auth here, while the JSON parser appends one
     * per entry of payment_preauthorizations. isSplitTender counts only the pre-auths flagged as
     * card sales.
     */
    @NonNull
    private final ArrayList<ReceiptPreAuthTransaction> mPreAuthTransaction;
    /**
     * Line items in the order they were parsed or added; getRegularReceiptItems and
     * getExpressReceiptItems build filtered copies from it and totalItemCount sums its quantities.
     */
    @NonNull
    private final ArrayList<ReceiptItem> receiptItems;
    /**
     * ACH sales take part in lookups, notes and replacement, but isSplitTender does not count
     * them.
     */
    @NonNull
    private final ArrayList<AchTransaction> achTransactions;

    /**
     * Null unless a source sets it; getReceiptTotalWithTips treats null as no tip. addTipToTotal
     * changes the receipt total, not this field.
     */
    private Money mTipTotal;
    private Money mTotalDiscountAmount;
    private Money mTotalItemDiscountAmount;
    private String mInvoiceNumber;
    /**
     * The database constructor fills only one of rate and amount: the rate when the stored row has
     * one, otherwise the amount. The JSON parser sets either or both when present. A null rate is
     * written to a parcel as "0" and read back as BigDecimal zero.
     */
    private BigDecimal mOrderDiscountRate;
    private Money mOrderDiscountAmount;
    /**
     * Starts as zero in the no-arg constructor; setReceiptTotal may store null, and
     * getReceiptTotal then answers with a fresh zero Money instead.
     */
    private Money mReceiptTotal;
    private long mId;
    private Date mReceiptDate;
    private Money mTenderAmount;
    /**
     * A positive unpaid amount feeds isSplitTender; see the cases worked there. When null it is
     * parcelled as "0.00" and comes back as that amount.
     */
    private Money mUnpaidAmount;
    private Money mSubtotal;
    private Money mTaxTotal;
    /**
     * Receipt location. The database constructor takes the latitude of the first transaction, in
     * the order cash, credit card, pre-auth, while this is still null; the JSON parsers overwrite
     * it with every transaction, void and refund that carries coordinates. A null value is
     * parcelled as 0 and comes back as 0.0, not null.
     */
    private Double mLatitude;
    private Double mLongitude;
    private String mInvoiceCustomerName;
    private String mInvoiceEmail;
    private String mInvoiceDueDate;
    /**
     * Filled from the identifier object of an open-ticket JSON; stays zero when none is given.
     */
    private long mIdentifierId;
    private String mIdentifierName;
    private String mSoldBy;
    private Money mAvailableBalance;
    private String mTicketName;
    private String mTicketNote;
    /**
     * Card digits of an open tab, set from cc_last4 only when that is neither empty nor the
     * literal text null; isTabReceipt reads it.
     */
    private String mTabLastFour;
    private String mTabNetwork;
    private String mTabTxnType;
    private boolean mIsOfflineReceipt;
    private boolean isCustomPreAuth;
    /**
     * Set while parsing credit-card sales that carry refunds; see parseReceiptCreditCardSales for
     * how the sale id decides it.
     */
    private boolean isIssueCredit = false;
    /**
     * Public and read directly by parseAchSales, which copies it into each AchTransaction it
     * builds; parseTransactionDetails therefore reads is_invoice before ach_sales.
     */
    public boolean isInvoice;
    private Date achSettledDate = null;
    private boolean isAchBatchOpen;
    private boolean mIsServiceFeeSpread; // Prevents spreading the service fee twice.

    /**
     * Taken from ticket_order_id; null when the key is missing.
     */
    @Nullable
    private String ticketOrderId = null;
    private boolean isQsr = false;
    /**
     * Kept only when setPaPk receives a numeric string; a non-null value alone makes isTabReceipt
     * true. It is parcelled as -1 for null, so a stored -1 comes back as null.
     */
    @Nullable
    private Integer paPk = null;

    /**
     * -1 when no sold-by override is given; both JSON paths fall back to the same -1 through
     * optLong.
     */
    private long soldByOverride = -1;
    @Nullable
    private String soldByOverrideName = null;

    /**
     * Key for the kitchen display line item id. parseReceiptItemInformation reads it with an empty
     * default, while parseAchTransactionLineItemInformation reads the same key with getString, so
     * there it is required.
     */
    private static final String JSON_PROPERTY_QSR_ITEM_ID = "qsr_item_id";

    /**
     * A cd_version on the receipt JSON, or on any transaction read through
     * parseBasicReceiptTransactionInfo, overwrites this value; the last one read wins.
     */
    private int cdVersion = 4; // Defaults to a CD4 receipt
    private boolean cdActivated = false;

    /**
     * Built only when the receipt JSON has a loyalty_reward object; otherwise it stays null, so
     * readers must check for null.
     */
    public LoyaltyStatusModel loyaltyStatus;
    private static final String TAG = "Receipt";

    /**
     * Empty by default. The receipt-detail path maps order_type through convertApiOrderType, while
     * the open-ticket path stores the raw value.
     */
    private String orderName = "";
    private String orderType = "";

    /**
     * Every other constructor calls this one first, so the final lists exist and the text
     * descriptors start as empty strings, not null. Receipt total, subtotal and tax total start at
     * zero; the other Money fields stay null until set.
     */
    public Receipt() {
        mInvoiceCustomerName = mSoldBy = mIdentifierName = "";
        mInvoiceEmail = mInvoiceDueDate = mTicketName = mTicketNote = "";
        mTabLastFour = mTabNetwork = mTabTxnType = "";
        mReceiptLevelDiscounts = new ArrayList<>();
        mCashTransactions = new ArrayList<>();
        mCreditCardTransactions = new ArrayList<>();
        mPreAuthTransaction = new ArrayList<>();
        receiptItems = new ArrayList<>();
        achTransactions = new ArrayList<>();

        mReceiptTotal = new Money("0");
        mSubtotal = new Money("0");
        mTaxTotal = new Money("0");
    }

    /*
     * Constructor to create Parcelables
     */
    public Receipt(Parcel in) {
        // The lists must exist before readFromParcel fills them with readTypedList, which is why
        // this() runs first.
        this();
        readFromParcel(in);
    }

    /**
     * A JSONException from parsing is logged and swallowed, so the caller gets a receipt holding
     * whatever fields were set before the failure, with the rest left at the no-arg defaults.
     */
    public Receipt(JSONObject json) {
        this();
        try {
            parseTransactionDetails(json);
        } catch (JSONException e) {
            NABLog.e(TAG, e);
        }
    }

    /**
     * The flag picks between two JSON layouts: open-ticket data uses keys such as total_amt,
     * ticket_name and cc_last4, while transaction details use total_amount and typed sale arrays.
     * Parse failures are logged as in the single-argument constructor.
     */
    public Receipt(JSONObject json, boolean isOpenTicketsData) {
        this();
        try {
            if (isOpenTicketsData) {
                parseOpenTicketsInformation(json);
            } else {
                parseTransactionDetails(json);
            }
        } catch (JSONException e) {
            NABLog.e(TAG, e);
        }
    }

    public Receipt(DbSaleTransactionReceipt dbReceipt) {
        this();

        // Most amounts are wrapped in Money unconditionally; unpaid and tender amounts are
        // optional in the row and stay null when absent.
        mReceiptTotal = new Money(dbReceipt.getTotal());
        mSubtotal = new Money(dbReceipt.getSubtotal());
        mTaxTotal = new Money(dbReceipt.getTaxAmount());
        mServiceFee = new Money(dbReceipt.getServiceFeeAmount());
        mTipTotal = new Money(dbReceipt.getTipAmount());
        mTotalDiscountAmount = new Money(dbReceipt.getReceiptDiscountTotalAmount());
        mTotalItemDiscountAmount = new Money(dbReceipt.getItemDiscountTotal());
        mInvoiceNumber = dbReceipt.getInvoiceNumber();
        if (dbReceipt.getUnpaidAmount() != null) {
            mUnpaidAmount = new Money(dbReceipt.getUnpaidAmount());
        }

        if (dbReceipt.getTenderAmount() != null) {
            mTenderAmount = new Money(dbReceipt.getTenderAmount());
        }

        // Cash sales are converted first, and their coordinates are taken while the receipt
        // latitude is still null.
        if (dbReceipt.getCashSaleTransactions() != null) {
            for (CashSaleTransaction dbCashSale : dbReceipt.getCashSaleTransactions()) {
                ReceiptCashTransaction cashSale = new ReceiptCashTransaction(dbCashSale);
                mCashTransactions.add(cashSale);
                if (mLatitude == null) {
                    mLatitude = dbCashSale.getLatitude();
                    mLongitude = dbCashSale.getLongitude();
                }
            }
        }

        if (dbReceipt.getCreditCardSaleTransactions() != null) {
            for (CreditCardSaleTransaction dbCCTxn : dbReceipt.getCreditCardSaleTransactions()) {
                // Only the pre-auth of the first credit-card sale that has one is kept, because
                // the isEmpty check stops later ones.
                if (dbCCTxn.getPreauthTransaction() != null && mPreAuthTransaction.isEmpty()) {
                    ReceiptPreAuthTransaction preauth = new ReceiptPreAuthTransaction(dbCCTxn.getPreauthTransaction(), this);
                    mPreAuthTransaction.add(preauth);
                }
                ReceiptCreditCardTransaction creditCard = new ReceiptCreditCardTransaction(dbCCTxn, this);
                mCreditCardTransactions.add(creditCard);

                if (mLatitude == null) {
                    mLatitude = dbCCTxn.getLatitude();
                    mLongitude = dbCCTxn.getLongitude();
                }
            }
        }

        // The row's own pre-auth is used only when no credit-card sale supplied one, and it gives
        // the location only if none was found yet.
        if (dbReceipt.getPreauthTransaction() != null && mPreAuthTransaction.isEmpty()) {
            ReceiptPreAuthTransaction preauth = new ReceiptPreAuthTransaction(dbReceipt.getPreauthTransaction(), this);
            mPreAuthTransaction.add(preauth);

            if (mLatitude == null) {
                mLatitude = dbReceipt.getPreauthTransaction().getLatitude();
                mLongitude = dbReceipt.getPreauthTransaction().getLongitude();
            }
        }

        if (dbReceipt.getReceiptLineItems() != null) {
            for (SaleTransactionReceiptLineItem dbLineItem : dbReceipt.getReceiptLineItems()) {
                receiptItems.add(ReceiptItemKt.toReceiptItem(dbLineItem));
            }
        }

        if (dbReceipt.getReceiptDiscounts() != null) {
            for (DbSaleTransactionReceiptDiscount dbReceiptDiscount : dbReceipt.getReceiptDiscounts()) {
                ReceiptDiscount discount = new ReceiptDiscount(dbReceiptDiscount);
                mReceiptLevelDiscounts.add(discount);
            }
        }

        // With a stored discount rate the amount field stays null; without one the stored amount
        // is wrapped in Money.
        if (dbReceipt.getReceiptDiscountRate() != null) {
            this.mOrderDiscountRate = dbReceipt.getReceiptDiscountRate();
        } else {
            this.mOrderDiscountAmount = new Money(dbReceipt.getReceiptDiscountAmount());
        }

        this.mId = dbReceipt.getPk();

        // The receipt date is the date of the first transaction in getAllSaleTransactions order,
        // so a cash sale's date is preferred over a card sale's. getAllSaleTransactions builds a
        // new list and does not return null, so the first check holds.
        if (getAllSaleTransactions() != null
                && getAllSaleTransactions().size() > 0) {
            mReceiptDate = getAllSaleTransactions().get(0).getDate();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns regular receipt items.
     *
     * @return the regular receipt items
     */
    @NonNull
    public List<ReceiptItem> getRegularReceiptItems() {
        // Builds a new list, so callers may change it without touching the receipt; a receipt
        // without items yields an empty list.
        ArrayList<ReceiptItem> items = new ArrayList<>();
        if (!this.receiptItems.isEmpty()) {
            for (ReceiptItem item : this.receiptItems) {
                if (item.isRegularItem()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Returns express receipt items.
     *
     * @return the express receipt items
     */
    @NonNull
    public List<ReceiptItem> getExpressReceiptItems() {
        // Builds a new list of the items whose express flag, parsed from is_express_item, is set.
        ArrayList<ReceiptItem> expressItems = new ArrayList<>();
        if (!this.receiptItems.isEmpty()) {
            for (ReceiptItem item : this.receiptItems) {
                if (item.getExpressItem()) {
                    expressItems.add(item);
                }
            }
        }
        return expressItems;
    }

    public boolean isIssueCredit() {
        return isIssueCredit;
    }

    public void setIsIssueCredit(boolean isCredit) {
        this.isIssueCredit = isCredit;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    public Date getAchSettledDate() {
        return achSettledDate;
    }

    public void setAchSettledDate(Date achSettledDate) {
        this.achSettledDate = achSettledDate;
    }

    public boolean isAchBatchOpen() {
        return isAchBatchOpen;
    }

    public void setAchBatchOpen(boolean achBatchOpen) {
        isAchBatchOpen = achBatchOpen;
    }

    public void setOrderDiscountRate(BigDecimal rate) {
        mOrderDiscountRate = rate;
    }

    public void setOrderDiscountAmount(Money amount) {
        mOrderDiscountAmount = amount;
    }

    public void setTotalItemDiscountAmount(Money totalItemDiscountAmount) {
        mTotalItemDiscountAmount = totalItemDiscountAmount;
    }

    public void setTotalDiscountAmount(Money totalDiscountAmount) {
        mTotalDiscountAmount = totalDiscountAmount;
    }

    public void setCustomPreAuth(boolean value) {
        isCustomPreAuth = value;
    }

    public boolean isCustomPreAuth() {
        return isCustomPreAuth;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setReceiptDate(Date receiptDate) {
        this.mReceiptDate = receiptDate;
    }


    public void setTenderAmount(Money tenderAmount) {
        mTenderAmount = tenderAmount;
    }

    public void setUnpaidAmount(Money unpaidAmount) {
        mUnpaidAmount = unpaidAmount;
    }

    public void setAvailableBalance(Money availableBalance) {
        mAvailableBalance = availableBalance;
    }

    public void setCdVersion(int cdVersion) {
        this.cdVersion = cdVersion;
    }

    public void setCdActivated(boolean cdActivated) {
        this.cdActivated = cdActivated;
    }

    /*
     * Getters
     */

    public List<ReceiptTransaction> getAllSaleTransactions() {
        //Combine all transactions into a single list and return it.
        ArrayList<ReceiptTransaction> allSales = new ArrayList<>();
        // Builds a new list on each call, so adding to or removing from it does not reach the
        // receipt.
        allSales.addAll(mCashTransactions);
        allSales.addAll(mCreditCardTransactions);
        allSales.addAll(mPreAuthTransaction);
        allSales.addAll(achTransactions);

        return allSales;
    }

    @NonNull
    public List<ReceiptCashTransaction> getCashTransactions() {
        // Returns the live list, not a copy.
        return mCashTransactions;
    }

    @NonNull
    public List<ReceiptCreditCardTransaction> getCreditCardTransactions() {
        return mCreditCardTransactions;
    }

    @NonNull
    public List<ReceiptPreAuthTransaction> getPreAuthTransaction() {
        return mPreAuthTransaction;
    }

    @NonNull
    public List<ReceiptItem> getReceiptItems() {
        return receiptItems;
    }

    public void addReceiptItem(ReceiptItem item) {
        // Appends without checking for an item with the same id.
        receiptItems.add(item);
    }

    @NonNull
    public List<AchTransaction> getAchTransactions() {
        return achTransactions;
    }

    public void addTipToTotal(Money tip) {
        // Example: a stored total of 20.00 and a tip of 3.00 leave the total at 23.00. mTipTotal
        // is not touched by this call.
        Money newReceiptTotal = Money.add(getReceiptTotal(), tip);
        setReceiptTotal(newReceiptTotal);
    }

    public void addReceiptLevelDiscount(ReceiptDiscount discount) {
        mReceiptLevelDiscounts.add(discount);
    }

    /**
     * Sorts the given list in place and returns that same list, highest rate first; a null or
     * empty argument yields a new empty list. Example: rates 5, 10 and 7.5 come out as 10, 7.5, 5.
     * Collections.sort is stable, so discounts with equal rates keep their input order.
     */
    public List<ReceiptDiscount> sortPercentDiscountsDescending(ArrayList<ReceiptDiscount> lineItemDiscounts) {
        ArrayList<ReceiptDiscount> newDiscountList = new ArrayList<>();
        if (lineItemDiscounts != null && !lineItemDiscounts.isEmpty()) {

            Collections.sort(lineItemDiscounts, (o1, o2) -> {
                if (o1.getDiscountRate().equals(o2.getDiscountRate())) {
                    return 0;
                } else if (o1.getDiscountRate().doubleValue() > o2.getDiscountRate().doubleValue()) {
                    return -1;
                }
                return 1;
            });
            newDiscountList = lineItemDiscounts;
        }
        return newDiscountList;
    }

    /**
     * Returns discount list sorted as {amount, percent, coupon} descending value {default position}
     *
     * @return the sorted receipt level discounts
     */
    public List<ReceiptDiscount> getReceiptCartLevelDiscountsSorted() {
        // Groups the discounts as amount discounts, then percent discounts by descending rate,
        // then everything else such as coupons; the amount and other groups keep their stored
        // order. Example: stored [10%, 2.00 off, coupon, 25%] comes back as [2.00 off, 25%, 10%,
        // coupon]. The result is a new list holding the same discount objects.
        List<ReceiptDiscount> discounts = new ArrayList<>();

        if (mReceiptLevelDiscounts != null && !mReceiptLevelDiscounts.isEmpty()) {
            List<ReceiptDiscount> dollarDiscounts = new ArrayList<ReceiptDiscount>();
            List<ReceiptDiscount> percentDiscounts = new ArrayList<ReceiptDiscount>();
            List<ReceiptDiscount> couponDiscounts = new ArrayList<ReceiptDiscount>();

            for (ReceiptDiscount iterable_element : mReceiptLevelDiscounts) {
                if (iterable_element.isAmountDiscountType()) {
                    dollarDiscounts.add(iterable_element);
                } else if (iterable_element.isPercentDiscountType()) {
                    percentDiscounts.add(iterable_element);
                } else {
                    couponDiscounts.add(iterable_element);
                }
            }

            if (!dollarDiscounts.isEmpty()) {
                discounts.addAll(dollarDiscounts);
            }

            if (!percentDiscounts.isEmpty()) {
                // The cast holds because percentDiscounts was created as an ArrayList above;
                // sorting is in place, so the return value is not needed.
                sortPercentDiscountsDescending((ArrayList<ReceiptDiscount>) percentDiscounts);
                discounts.addAll(percentDiscounts);
            }

            if (!couponDiscounts.isEmpty()) {
                discounts.addAll(couponDiscounts);
            }

        }
        return discounts;
    }

    @NonNull
    public List<ReceiptDiscount> getReceiptLevelDiscounts() {
        return mReceiptLevelDiscounts;
    }

    public long getId() {
        return mId;
    }

    @Nullable
    public Date getReceiptDate() {
        return mReceiptDate;
    }

    /**
     * The tip is added to a copy of the receipt total, so the stored total stays as it is.
     */
    public Money getReceiptTotalWithTips() {
        Money totalAmount = new Money(mReceiptTotal);
        if (mTipTotal != null) {
            totalAmount.add(mTipTotal);
        }
        return totalAmount;
    }

    /**
     * Gets the total amount of the receipt minus the service fee and tip totals.
     *
     * @return The pre-tip, pre-serviceFee sub-total.
     **/
    public Money getSubtotal() {
        return mSubtotal;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public BigDecimal getOrderDiscountRate() {
        return mOrderDiscountRate;
    }

    public Money getOrderDiscountAmount() {
        return mOrderDiscountAmount;
    }

    public Money getTotalItemDiscountAmount() {
        return mTotalItemDiscountAmount;
    }

    public Money getTotalDiscountAmount() {
        return mTotalDiscountAmount;
    }

    public Money getSubtotalWOReceiptLevelDiscount() {
        // Subtracts the total of cart-level discounts from the subtotal and clamps the result at
        // zero. Example: subtotal 10.00 with discounts of 4.00 and 8.00 gives 10.00 - 12.00 =
        // -2.00, which becomes zero Money. With no positive discount total, the stored subtotal
        // object itself is returned.
        Money subtotal = getSubtotal();
        Money receiptLevelDisTotal = getReceiptLevelDiscountTotal();

        if (receiptLevelDisTotal.isGreaterThanZero()) {
            subtotal = Money.subtract(subtotal, receiptLevelDisTotal);
        }

        if (subtotal.isLessThanZero()) {
            subtotal = new Money();
        }

        return subtotal;
    }

    public Money getSubtotalOnlyItemUnitPrice() {
        // Adds each item's unit price once, without multiplying by quantity: a line of three items
        // at 2.00 each contributes 2.00, not 6.00. Modifiers and discounts are not included.
        Money subTotal = new Money("0");
        for (ReceiptItem item : getReceiptItems()) {
            subTotal.add(item.getUnitPrice());
        }
        return subTotal;
    }

    public Money getReceiptLevelDiscountTotal() {
        // Sums the discount amount of each cart-level discount; an empty list gives zero. The JSON
        // parsers set a discount amount only in their flat branch, so percent discounts parsed
        // from JSON add whatever amount they hold by default.
        Money amount = new Money();
        if (isReceiptLevelDiscountExists()) {
            for (ReceiptDiscount discount : mReceiptLevelDiscounts) {
                amount.add(discount.getDiscountAmount());
            }
        }
        return amount;
    }

    /**
     * True returns the subtotal plus the service fee, false the plain subtotal.
     */
    public Money getSubtotal(boolean isServiceFeeSpread) {
        if (isServiceFeeSpread) {
            return getSubtotalWithServiceFee();
        }

        return getSubtotal();
    }

    /**
     * Gets the total amount of the receipt minus the tip total.
     *
     * @return The pre-tip sub-total with service fee added.
     **/
    public Money getSubtotalWithServiceFee() {
        // Returns a new sum when a service fee is set, otherwise the stored subtotal itself.
        // Example: subtotal 50.00 and fee 1.50 give 51.50.
        if (mServiceFee != null) {
            return Money.add(getSubtotal(), mServiceFee);
        }

        return getSubtotal();
    }

    public Money getTaxTotal() {
        return mTaxTotal;
    }

    @Nullable
    public Money getServiceFee() {
        return mServiceFee;
    }

    public String getSoldBy() {
        return mSoldBy;
    }

    public Money getAvailableBalance() {
        return mAvailableBalance;
    }

    public Money getReceiptTotal() {
        // Covers a null stored by setReceiptTotal; the zero returned then is a new object, so
        // changes made to it are not kept.
        if (this.mReceiptTotal == null) {
            return new Money();
        }

        return this.mReceiptTotal;
    }

    public Money getTenderAmount() {
        return mTenderAmount;
    }

    public Money getUnpaidAmount() {
        return mUnpaidAmount;
    }

    public Money getTipTotal() {
        return mTipTotal;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public long getIdentifierId() {
        return mIdentifierId;
    }

    public String getIdentifierName() {
        return mIdentifierName;
    }

    public String getInvoiceCustomerName() {
        return mInvoiceCustomerName;
    }

    public String getInvoiceEmail() {
        return mInvoiceEmail;
    }

    public String getInvoiceDueDate() {
        return mInvoiceDueDate;
    }

    public String getTicketName() {
        return mTicketName;
    }

    public String getTicketNote() {
        return mTicketNote;
    }

    public String getTabLastFour() {
        return mTabLastFour;
    }

    public String getTabNetwork() {
        return mTabNetwork;
    }

    public String getTabTxnType() {
        return mTabTxnType;
    }

    public SaleTransactionReceipt getSaleTransactionReceipt() {
        // Builds a new SaleTransactionReceipt from this receipt on each call.
        return new SaleTransactionReceipt(this);
    }

    public boolean isReceiptLevelDiscountExists() {
        // True when at least one cart-level discount is stored; getReceiptLevelDiscountTotal uses
        // it to skip the loop.
        return (mReceiptLevelDiscounts != null && !mReceiptLevelDiscounts.isEmpty());
    }

    public void setInvoiceCustomerName(String mCustomerName) {
        mInvoiceCustomerName = mCustomerName;
    }

    public void setInvoiceEmail(String mInvoiceEmail) {
        this.mInvoiceEmail = mInvoiceEmail;
    }

    public void setInvoiceDueDate(String mInvoiceDueDate) {
        this.mInvoiceDueDate = mInvoiceDueDate;
    }

    /**
     * Copies the ticket name and note, identifier name, invoice number, sold by,
     * sold-by override name, receipt date, order name and order type from another receipt.
     *
     * @param copyFrom receipt to copy descriptors from
     */
    public void copyTicketDescriptors(Receipt copyFrom) {
        // Text fields are copied only when the source holds non-blank text, so blank source values
        // leave this receipt's own values in place; the date is copied when non-null. Order name
        // and order type are copied unconditionally, so an empty or null value in the source
        // replaces this receipt's own. A null source changes nothing.
        if (copyFrom != null) {
            if (copyFrom.getTicketName() != null && !StringsKt.isBlank(copyFrom.getTicketName())) {
                mTicketName = copyFrom.getTicketName();
            }

            if (copyFrom.getTicketNote() != null && !StringsKt.isBlank(copyFrom.getTicketNote())) {
                mTicketNote = copyFrom.getTicketNote();
            }

            if (copyFrom.getIdentifierName() != null && !StringsKt.isBlank(copyFrom.getIdentifierName())) {
                mIdentifierName = copyFrom.getIdentifierName();
            }

            if (copyFrom.getInvoiceNumber() != null && !StringsKt.isBlank(copyFrom.getInvoiceNumber())) {
                mInvoiceNumber = copyFrom.getInvoiceNumber();
            }

            if (copyFrom.getSoldBy() != null && !StringsKt.isBlank(copyFrom.getSoldBy())) {
                setSoldBy(copyFrom.getSoldBy());
            }

            if (copyFrom.getSoldByOverrideName() != null && !StringsKt.isBlank(copyFrom.getSoldByOverrideName())) {
                setSoldByOverrideName(copyFrom.getSoldByOverrideName());
            }

            if (copyFrom.getReceiptDate() != null) {
                mReceiptDate = copyFrom.getReceiptDate();
            }

            setOrderName(copyFrom.getOrderName());
            setOrderType(copyFrom.getOrderType());
        }
    }

    public void setTicketName(String ticketName) {
        mTicketName = ticketName;
    }

    public void setTicketNote(String ticketNote) {
        mTicketNote = ticketNote;
    }

    public void setTabLastFour(String lastFour) {
        mTabLastFour = lastFour;
    }

    public void setTabNetwork(String network) {
        mTabNetwork = network;
    }

    public void setTabTxnType(String txnType) {
        mTabTxnType = txnType;
    }

    public boolean isTicketTabNameExists() {
        // True when the ticket name is neither null nor empty.
        return !TextUtils.isEmpty(mTicketName);
    }

    public boolean isTabReceipt() {
        // A tab is recognized either by card digits that are non-empty and not the text null in
        // any letter case, or by a paPk value. Example: last four "NULL" with no paPk gives false;
        // the same digits with paPk 12 give true.
        return (!TextUtils.isEmpty(mTabLastFour)
                && !mTabLastFour.equalsIgnoreCase("null"))
                || paPk != null;
    }

    public void setServiceFee(Money fee) {
        this.mServiceFee = fee;
    }

    public void setSubtotal(Money subtotal) {
        this.mSubtotal = subtotal;
    }

    public void setTaxTotal(Money taxTotal) {
        this.mTaxTotal = taxTotal;
    }

    public void setSoldBy(String name) {
        mSoldBy = name;
    }

    @Nullable
    public String getSoldByOverrideName() {
        return this.soldByOverrideName;
    }

    public long getSoldByOverride() {
        return this.soldByOverride;
    }

    public void setSoldByOverrideName(@Nullable String soldByOverrideName) {
        this.soldByOverrideName = soldByOverrideName;
    }

    public void setSoldByOverride(long soldByOverride) {
        this.soldByOverride = soldByOverride;
    }

    public void setReceiptTotal(Money total) {
        this.mReceiptTotal = total;
    }

    public void setTipTotal(Money tip) {
        this.mTipTotal = tip;
    }

    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(Double lon) {
        this.mLongitude = lon;
    }

    public void setIdentifierId(long id) {
        mIdentifierId = id;
    }

    public void setIdentifierName(String name) {
        mIdentifierName = name;
    }

    public String getTransactionNote() {
        // Returns the comment of the first transaction that has one, searching cash, then credit
        // card, then pre-auth, then ACH; empty text when none has a comment. hasTransactionNote
        // walks the same order and tells whether this would find one.
        List<ReceiptTransaction> transactions = getAllSaleTransactions();
        if (transactions != null && !transactions.isEmpty()) {
            for (ReceiptTransaction ccTxn : transactions) {
                if (ccTxn != null && ccTxn.hasComment()) {
                    return ccTxn.getComment();
                }
            }
        }
        return "";
    }

    public boolean hasTransactionNote() {
        List<ReceiptTransaction> transactions = getAllSaleTransactions();
        if (transactions != null && !transactions.isEmpty()) {
            for (ReceiptTransaction ccTxn : transactions) {
                if (ccTxn != null && ccTxn.hasComment()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public ReceiptTransaction getTransactionById(long id) {

        // Searches cash sales and their refunds, then credit-card sales with their voids, refunds
        // and linked pre-auths, then ACH sales with voids and refunds, then pre-auths with their
        // card sale, void and refunds. The first object whose id matches is returned and null when
        // nothing matches, so an id present in two places resolves to the earlier one in this
        // order.
        for (ReceiptCashTransaction cashTransaction : mCashTransactions) {
            if (cashTransaction.getId() == id) {
                return cashTransaction;
            }

            for (ReceiptRefundTransaction refundTxn : cashTransaction.getRefundTransactions()) {
                if (refundTxn.getId() == id) {
                    return refundTxn;
                }
            }
        }

        for (ReceiptCreditCardTransaction creditCardTxn : mCreditCardTransactions) {
            if (creditCardTxn.getId() == id) {
                return creditCardTxn;
            }

            if (creditCardTxn.getVoidTransaction() != null) {
                if (creditCardTxn.getVoidTransaction().getId() == id) {
                    return creditCardTxn.getVoidTransaction();
                }
            }

            for (ReceiptRefundTransaction refundTxn : creditCardTxn.getRefundTransactions()) {
                if (refundTxn.getId() == id) {
                    return refundTxn;
                }
            }

            if (creditCardTxn.getPreauthTransaction() != null) {
                if (creditCardTxn.getPreauthTransaction().getId() == id) {
                    return creditCardTxn.getPreauthTransaction();
                }
            }

        }

        for (AchTransaction achTxn : achTransactions) {
            if (achTxn.getId() == id) {
                return achTxn;
            }

            if (achTxn.getVoidTransaction() != null) {
                if (achTxn.getVoidTransaction().getId() == id) {
                    return achTxn.getVoidTransaction();
                }
            }

            for (ReceiptRefundTransaction refundTxn : achTxn.getRefundTransactions()) {
                if (refundTxn.getId() == id) {
                    return refundTxn;
                }
            }
        }

        for (ReceiptPreAuthTransaction preauthTxn : mPreAuthTransaction) {
            if (preauthTxn.getId() == id) {
                return preauthTxn;
            }

            if (preauthTxn.getCCTransaction() != null) {
                if (preauthTxn.getCCTransaction().getId() == id) {
                    return preauthTxn.getCCTransaction();
                }
            }

            // Only pre-auths flagged as card sales have their void checked. A void or refund found
            // under a pre-auth gets its parent link set to that pre-auth before it is returned, so
            // this lookup also changes the object it finds.
            if (preauthTxn.isCardSale() && preauthTxn.voidTransaction != null) {
                if (preauthTxn.voidTransaction.getId() == id) {
                    preauthTxn.voidTransaction.setParentTransaction(preauthTxn);
                    return preauthTxn.voidTransaction;
                }
            }

            for (ReceiptRefundTransaction refundTxn : preauthTxn.refundTransactions) {
                if (refundTxn.getId() == id) {
                    refundTxn.parentTransaction = preauthTxn;
                    return refundTxn;
                }
            }

        }

        return null;
    }

    /*
     * Helpers
     */

    public void addTransaction(ReceiptTransaction txn) {
        // Sorts the transaction into the list of its runtime type, testing credit card, cash,
        // pre-auth, then ACH; null or an object of none of these types is not stored.
        if (txn instanceof ReceiptCreditCardTransaction) {
            mCreditCardTransactions.add((ReceiptCreditCardTransaction) txn);
        } else if (txn instanceof ReceiptCashTransaction) {
            mCashTransactions.add((ReceiptCashTransaction) txn);
        } else if (txn instanceof ReceiptPreAuthTransaction) {
            mPreAuthTransaction.add((ReceiptPreAuthTransaction) txn);
        } else if (txn instanceof AchTransaction){
            achTransactions.add((AchTransaction) txn);
        }
    }

    /**
     * find and replace the new altered transaction with the orignal transaction
     * by matching the transaction ids
     */
    public void replaceTransaction(ReceiptTransaction newTransaction) {

        // Each list is searched for a transaction with the same id; a match is removed and the new
        // object appended, so it moves to the end of its list. The break right after the change
        // leaves the for-each loop before its next step, which would otherwise throw
        // ConcurrentModificationException. The cast assumes the new object has the type of the
        // list where its id was found, and a match in several lists is replaced in each.
        for (ReceiptCashTransaction tranaction : mCashTransactions) {
            if (tranaction.getId().equals(newTransaction.getId())) {
                mCashTransactions.remove(tranaction);
                mCashTransactions.add((ReceiptCashTransaction) newTransaction);
                break;
            }
        }

        for (ReceiptCreditCardTransaction tranaction : mCreditCardTransactions) {
            if (tranaction.getId().equals(newTransaction.getId())) {
                mCreditCardTransactions.remove(tranaction);
                mCreditCardTransactions.add((ReceiptCreditCardTransaction) newTransaction);
                break;
            }
        }

        for (AchTransaction tranaction : achTransactions) {
            if (tranaction.getId().equals(newTransaction.getId())) {
                achTransactions.remove(tranaction);
                achTransactions.add((AchTransaction) newTransaction);
                break;
            }
        }

        for (ReceiptPreAuthTransaction tranaction : mPreAuthTransaction) {
            if (tranaction.getId().equals(newTransaction.getId())) {
                mPreAuthTransaction.remove(tranaction);
                mPreAuthTransaction.add((ReceiptPreAuthTransaction) newTransaction);
                break;
            }
        }
    }

    /**
     * Returns the sum of the quantities of the receipt items.
     *
     * @return sum of the item counts
     */
    public ItemQuantity totalItemCount() {
        // Adds the quantities in list order with ItemQuantity.add, which returns the new sum.
        // Example: quantities 2 and 1.5 give 3.5; a receipt without items returns
        // ItemQuantity.ZERO.
        ItemQuantity count = ItemQuantity.ZERO;
        if (receiptItems.isEmpty()) {
            return count;
        }

        for (int i = 0; i < receiptItems.size(); i++) {
            count = count.add(receiptItems.get(i).getQuantity());
        }

        return count;
    }

    public boolean isReceiptHasItems() {
        // The null check keeps its value when called on a receipt whose list is present but empty:
        // that case gives false.
        return receiptItems != null && receiptItems.size() > 0;
    }

    public Boolean isTransactionFromMobileApp() {
        // In test-drive mode the answer is false whatever the transactions say.
        if (generalApi.isTestDrive()) {
            return false;
        }
        List<ReceiptTransaction> transactions = getAllSaleTransactions();
        boolean retval = true;
        // The flag starts true and turns false at the first transaction whose source contains
        // neither of the two app markers; once false it stays false, because the retval test fails
        // first. A receipt with no transactions therefore answers true.
        for (ReceiptTransaction transaction : transactions) {
            if (retval &&
                    (transaction.getTransactionSource().contains("PayAnywhere Android") ||
                            transaction.getTransactionSource().contains("PayAnywhere iOS"))) {
                retval = true;
            } else {
                retval = false;
            }
        }
        return retval;
    }

    public boolean isServiceFeeExist() {
        // Null and zero both count as no service fee.
        return mServiceFee != null && mServiceFee.isGreaterThanZero();
    }

    public boolean canServiceFeeSpread() {
        // Spreading needs a positive fee, the spread flag not yet set through
        // setIsServiceFeeSpread, and a receipt that is not split tender.
        return isServiceFeeExist() && !mIsServiceFeeSpread && !isSplitTender();
    }

    public boolean isServiceFeeSpread() {
        return mIsServiceFeeSpread;
    }

    public void setIsServiceFeeSpread(boolean mIsServiceFeeSpread) {
        this.mIsServiceFeeSpread = mIsServiceFeeSpread;
    }

    public boolean isSplitTender() {
        // Decides split tender from the unpaid amount and the number of completed sales. Examples:
        // unpaid 5.00 with no pre-auths gives true at once; one cash sale and no unpaid amount
        // gives splitCount 1 and false; one card sale plus unpaid 5.00 gives true; a cash sale and
        // a card sale give splitCount 2 and true; unpaid 5.00 with only a pre-auth not flagged as
        // a card sale gives splitCount 0 and false. ACH sales are not counted.
        boolean unpaidAmountExists = mUnpaidAmount != null && mUnpaidAmount.isGreaterThanZero();

        // an unpaid amount without any pre-auth means split tender
        if (unpaidAmountExists && getPreAuthTransaction().isEmpty()) {
            return true;
        }

        int preauthAsCCSales = 0;
        for (ReceiptPreAuthTransaction preauth : mPreAuthTransaction) {
            if (preauth.isCardSale()) {
                preauthAsCCSales += 1;
            }
        }

        // split count should be the sum of all sales that are cash or credit - not preauths that were not turned into sales
        int splitCount = mCashTransactions.size() + mCreditCardTransactions.size() + preauthAsCCSales;
        return (splitCount > 1) || (unpaidAmountExists && splitCount == 1);
    }

    public boolean isOfflineReceipt() {
        return mIsOfflineReceipt;
    }

    public void setOfflineReceipt(boolean offline) {
        mIsOfflineReceipt = offline;
    }

    /**
     * Reads a receipt-detail JSON into this object and returns it, or null when error_type is set
     * or the object is empty; the constructors ignore the return value. The keys id,
     * sub_total_amount, tax_amount and total_amount are required, and a missing one throws
     * JSONException out to the constructor, which logs it and keeps the partly filled receipt.
     * Items and discounts are added last.
     */
    @Nullable
    private Receipt parseTransactionDetails(JSONObject theJSONObject) throws JSONException {
		/* If error_type is not null, it means that error occured. */
        if (theJSONObject.isNull("error_type") && !Validator.isEmpty(theJSONObject.toString())) {
            if (!theJSONObject.isNull("cd_version")) {
                setCdVersion(theJSONObject.getInt("cd_version"));
            }

            // id is read with getLong, so a missing id ends parsing before any amount is read.
            setId(theJSONObject.getLong("id"));

            if (!theJSONObject.isNull("receipt_date")) {
                setReceiptDate(Formatter.getDateTimeInLocalTimeZone(theJSONObject.getString("receipt_date")));
            }

            // These amounts are required; a JSON null here throws like a missing key.
            setSubtotal(new Money(theJSONObject.getString("sub_total_amount")));
            setTaxTotal(new Money(theJSONObject.getString("tax_amount")));

            if (!theJSONObject.isNull("service_fee_amount")) {
                String temp = theJSONObject.getString("service_fee_amount");
                if (!Validator.isEmpty(temp)) {
                    setServiceFee(new Money(temp));
                }
            }

            setReceiptTotal(new Money(theJSONObject.getString("total_amount")));
            // is_invoice is read before ach_sales because parseAchSales copies isInvoice into each
            // AchTransaction.
            isInvoice = theJSONObject.optBoolean("is_invoice", false);

            if (!theJSONObject.isNull("invoice_number")) {
                setInvoiceNumber(theJSONObject.get("invoice_number").toString());
            }

            if (!theJSONObject.isNull("order_discount_rate")) {
                setOrderDiscountRate(new BigDecimal(theJSONObject.getString("order_discount_rate")));
            }

            if (!theJSONObject.isNull("order_discount_amount")) {
                setOrderDiscountAmount(new Money(theJSONObject.getString("order_discount_amount")));
            }

            if (!theJSONObject.isNull("total_item_discount_amount")) {
                setTotalItemDiscountAmount(new Money(theJSONObject.getString("total_item_discount_amount")));
            }

            if (!theJSONObject.isNull("total_discount_amount")) {
                setTotalDiscountAmount(new Money(theJSONObject.getString("total_discount_amount")));
            }


            // Sales are added in the order cash, credit card, ACH, pre-auth, each type in its JSON
            // array order. Each parser overwrites the receipt coordinates for every entry that has
            // them, so the last such entry decides the final latitude and longitude.
            if (!theJSONObject.isNull("cash_sales")) {
                parseReceiptCashSales(theJSONObject.getJSONArray("cash_sales"), this);
            }

            if (!theJSONObject.isNull("credit_card_sales")) {
                parseReceiptCreditCardSales(theJSONObject.getJSONArray("credit_card_sales"), this);
            }

            if (!theJSONObject.isNull("ach_sales")) {
                parseAchSales(theJSONObject.getJSONArray("ach_sales"), this);
            }

            if (!theJSONObject.isNull("payment_preauthorizations")) {
                parseReceiptPreAuthSales(theJSONObject.getJSONArray("payment_preauthorizations"), this);
            }

            if (!theJSONObject.isNull("unpaid_amount")) {
                setUnpaidAmount(new Money(theJSONObject.getString("unpaid_amount")));
            }

            if (!theJSONObject.isNull("available_balance")) {
                setAvailableBalance(new Money(theJSONObject.getString("available_balance")));
            }

            // A missing sold_by_override gives -1, matching the field default.
            setSoldByOverride(theJSONObject.optLong("sold_by_override", -1));

            setSoldByOverrideName(theJSONObject.optString("sold_by_override_name", ""));

            // sold_by may arrive as the string "null".
            if (!theJSONObject.isNull("sold_by") &&
                    !TextUtils.isEmpty(theJSONObject.getString("sold_by")) &&
                    !theJSONObject.getString("sold_by").equalsIgnoreCase("null")) {
                setSoldBy(theJSONObject.getString("sold_by"));
            }

            // The null fallback leaves the id null when the key is absent; is_qsr defaults to
            // false.
            setTicketOrderId(theJSONObject.optString("ticket_order_id", null));
            setQsr(theJSONObject.optBoolean("is_qsr"));
            // pap_pk goes through setPaPk, which keeps it only when numeric.
            setPaPk(theJSONObject.optString("pap_pk", null));

            // Builds loyaltyStatus from the reward object. amount, type, points_earned and
            // points_to_earn_reward are required; reward_code and qrcode default to empty text.
            // Only the exact text dollar selects the dollar type; any other text, including a
            // different letter case, selects percent.
            if (!theJSONObject.isNull("loyalty_reward")) {

                JSONObject rewardObject = theJSONObject.getJSONObject("loyalty_reward");

                String amount = rewardObject.getString("amount");
                LoyaltyProgramDiscountType type =
                        (rewardObject.getString("type").equals("dollar")) ? LoyaltyProgramDiscountType.Dollar : LoyaltyProgramDiscountType.Percent;
                int pointsEarned = rewardObject.getInt("points_earned");
                int pointsToEarn = rewardObject.getInt("points_to_earn_reward");
                String code = rewardObject.optString("reward_code", "");
                String qrcode = rewardObject.optString("qrcode", "");

                loyaltyStatus = new LoyaltyStatusModel(amount, type, pointsEarned, pointsToEarn, code, qrcode);
            }

            if (!theJSONObject.isNull("settled_date")) {
                setAchSettledDate(Formatter.getDateTimeInLocalTimeZone(theJSONObject.getString("settled_date")));
            }

            if (!theJSONObject.isNull("is_ach_batch_open")) {
                setAchBatchOpen(theJSONObject.getBoolean("is_ach_batch_open"));
            }

            if (!theJSONObject.isNull("order_type")) {
                // The API value is mapped to display text; order_name below is stored as received.
                setOrderType(convertApiOrderType(theJSONObject.getString("order_type")));
            }

            if (!theJSONObject.isNull("order_name")) {
                setOrderName(theJSONObject.getString("order_name"));
            }
        } else {
            return null;
        }

        // Items and discounts are parsed last; that method checks error_type again and returns
        // this same receipt.
        return parseReceiptItemInformation(theJSONObject, this);
    }

    /**
     * Matches the lower-cased API value: pickup becomes Pickup, togo becomes ToGo, and any other
     * value becomes Dine In. Example: "TOGO" lowers to "togo" and returns "ToGo"; "delivery"
     * returns "Dine In".
     */
    private String convertApiOrderType(String apiOrderType) {
        String value = apiOrderType.toLowerCase();

        switch (value)
        {
            case "pickup":
                value="Pickup";
                break;
            case "togo":
                value="ToGo";
                break;
            default:
                value="Dine In";
        }

        return value;
    }

    public void setOrderType(String type) {
        orderType = type;
    }

    public void setOrderName(String name) {
        orderName = name;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderName() {
        return orderName;
    }

    /**
     * Parses out open ticket information.
     */
    private void parseOpenTicketsInformation(JSONObject theJSONObject) throws JSONException {
		/* If error_type is not null, it means that error occured. */
        if (theJSONObject.isNull("error_type") && !Validator.isEmpty(theJSONObject.toString())) {

            // Fields are read inside one try, so the first failure, such as a missing id, is
            // logged and skips every field after it; items are still parsed below. Unlike the
            // receipt-detail path, this catches every Exception here instead of letting a
            // JSONException reach the constructor.
            try {
                if (!theJSONObject.isNull("cd_version")) {
                    setCdVersion(theJSONObject.getInt("cd_version"));
                }

                if (!theJSONObject.isNull("cd_activated")) {
                    setCdActivated(theJSONObject.getBoolean("cd_activated"));
                }

                setId(theJSONObject.getLong("id"));

                // The date may come from datetime, receipt_date or created_date; see
                // parseReceiptDate.
                parseReceiptDate(theJSONObject);

                // Amounts use the short keys total_amt, sub_total_amt and tax_amt and are optional
                // here, so a missing one leaves the zero from the no-arg constructor.
                if (!theJSONObject.isNull("total_amt")) {
                    setReceiptTotal(new Money(theJSONObject.getString("total_amt")));
                }

                if (!theJSONObject.isNull("sub_total_amt")) {
                    setSubtotal(new Money(theJSONObject.getString("sub_total_amt")));
                }

                if (!theJSONObject.isNull("tax_amt")) {
                    setTaxTotal(new Money(theJSONObject.getString("tax_amt")));
                }

                if (!theJSONObject.isNull("service_fee_amount")) {
                    String temp = theJSONObject.getString("service_fee_amount");
                    if (!Validator.isEmpty(temp)) {
                        setServiceFee(new Money(temp));
                    }
                }

                // Text fields from open tickets are stored only when non-empty and not the text
                // null in any letter case, so the empty-string defaults survive such values.
                if (!theJSONObject.isNull("network") && !TextUtils.isEmpty(theJSONObject.getString("network")) &&
                        !theJSONObject.getString("network").equalsIgnoreCase("null")) {
                    setTabNetwork(theJSONObject.getString("network"));
                }

                if (!theJSONObject.isNull("receipt_note") && !TextUtils.isEmpty(theJSONObject.getString("receipt_note")) &&
                        !theJSONObject.getString("receipt_note").equalsIgnoreCase("null")) {
                    setTicketNote(theJSONObject.getString("receipt_note"));
                }

                if (!theJSONObject.isNull("ticket_name") && !TextUtils.isEmpty(theJSONObject.getString("ticket_name")) &&
                        !theJSONObject.getString("ticket_name").equalsIgnoreCase("null")) {
                    setTicketName(theJSONObject.getString("ticket_name"));
                }

                // Same fallbacks as on the receipt-detail path: a missing ticket_order_id gives
                // null and a missing sold_by_override gives -1.
                setTicketOrderId(theJSONObject.optString("ticket_order_id", null));
                setQsr(theJSONObject.optBoolean("is_qsr"));
                setSoldByOverride(theJSONObject.optLong("sold_by_override", -1));

                // The override name is taken when the key exists and its text is not exactly the
                // lower-case word null; unlike the other text fields here, an empty value is
                // stored.
                if (theJSONObject.has("sold_by_override_name") &&
                        !theJSONObject.getString("sold_by_override_name").equals("null")) {
                    setSoldByOverrideName(theJSONObject.getString("sold_by_override_name"));
                }

                setPaPk(theJSONObject.optString("pap_pk", null));

                if (!theJSONObject.isNull("cc_type") && !TextUtils.isEmpty(theJSONObject.getString("cc_type")) &&
                        !theJSONObject.getString("cc_type").equalsIgnoreCase("null")) {
                    setTabTxnType(theJSONObject.getString("cc_type"));
                }

                if (!theJSONObject.isNull("cc_last4") && !TextUtils.isEmpty(theJSONObject.getString("cc_last4")) &&
                        !theJSONObject.getString("cc_last4").equalsIgnoreCase("null")) {
                    setTabLastFour(theJSONObject.getString("cc_last4"));
                }

                if (!theJSONObject.isNull("sold_by") && !TextUtils.isEmpty(theJSONObject.getString("sold_by")) &&
                        !theJSONObject.getString("sold_by").equalsIgnoreCase("null")) {
                    setSoldBy(theJSONObject.getString("sold_by"));
                }

                // Stored raw, without convertApiOrderType, so open-ticket receipts keep the API's
                // own text instead of the display names produced on the receipt-detail path.
                String orderTypeStr = theJSONObject.optString("order_type");
                if (!TextUtils.isEmpty(orderTypeStr) && !"null".equalsIgnoreCase(orderTypeStr)) {
                    setOrderType(orderTypeStr);
                }

                String orderNameStr = theJSONObject.optString("order_name");
                if (!TextUtils.isEmpty(orderNameStr) && !"null".equalsIgnoreCase(orderNameStr)) {
                    setOrderName(orderNameStr);
                }

                // Identifier id and name are read only when the value is a JSON object; a name
                // that is empty or the text null is skipped.
                if (!theJSONObject.isNull("identifier")) {
                    JSONObject identifier = theJSONObject.optJSONObject("identifier");
                    if (identifier != null) {
                        if (!identifier.isNull("id")) {
                            setIdentifierId(identifier.getLong("id"));
                        }
                        if (!identifier.isNull("name") && !TextUtils.isEmpty(identifier.getString("name")) &&
                                !identifier.getString("name").equalsIgnoreCase("null")) {
                            setIdentifierName(identifier.getString("name"));
                        }
                    }
                }
            } catch (Exception ex) {
                NABLog.e(TAG, ex);
            }

            // Runs even if the try above failed partway, so items and discounts are added to
            // whatever header fields were read.
            parseReceiptItemInformation(theJSONObject, this);
        }
    }

    /**
     * Builds one cash transaction per array entry. due_amount, tendered_amount and change_amount
     * are required; a missing one throws JSONException and ends the loop, leaving earlier cash
     * sales on the receipt.
     */
    private void parseReceiptCashSales(JSONArray theJSONArray, Receipt theReceipt) throws JSONException {
        for (int i = 0; i < theJSONArray.length(); i++) {

            JSONObject aJSONObject = theJSONArray.getJSONObject(i);
            ReceiptCashTransaction transaction = new ReceiptCashTransaction();

            transaction.setReceipt(theReceipt);
            parseBasicReceiptTransactionInfo(aJSONObject, transaction, theReceipt);
            transaction.setDueAmount(new Money(aJSONObject.getString("due_amount")));
            transaction.setTenderedAmount(new Money(aJSONObject.getString("tendered_amount")));
            transaction.setChangeAmount(new Money(aJSONObject.getString("change_amount")));

            if (!aJSONObject.isNull("email_addresses")) {
                JSONArray emails = aJSONObject.getJSONArray("email_addresses");
                for (int j = 0; j < emails.length(); j++) {
                    transaction.addEmail(emails.getString(j));
                }
            }

            if (!aJSONObject.isNull("phone_number")) {
                transaction.createCustomerAndSetPhoneNumberToCustomerAndTxn(aJSONObject.getString("phone_number"));
            }

            // Refunds are stored on the cash sale, not in the receipt's lists, and are parsed
            // before the sale is added to the receipt.
            if (!aJSONObject.isNull("refunds")) {
                JSONArray refunds = aJSONObject.getJSONArray("refunds");
                parseRefunds(refunds, theReceipt, transaction);
            }

            theReceipt.addTransaction(transaction);
        }
    }

    /**
     * Builds credit-card sales, where every field after the shared ones is optional. The network
     * and input type are set before the available_balance and EMV checks run.
     */
    private void parseReceiptCreditCardSales(JSONArray theJSONArray, Receipt theReceipt) throws JSONException {
        if (theJSONArray != null) {
            for (int i = 0; i < theJSONArray.length(); i++) {

                JSONObject aJSONObject = theJSONArray.getJSONObject(i);
                ReceiptCreditCardTransaction transaction = new ReceiptCreditCardTransaction();

                transaction.setReceipt(theReceipt);
                parseBasicReceiptTransactionInfo(aJSONObject, transaction, theReceipt);

                // Refunds are parsed before the sale's own card fields, so when the sale JSON
                // carries last4, auth_code, network or input type these replace the values
                // parseRefunds wrote onto the sale.
                if (!aJSONObject.isNull("refunds")) {
                    JSONArray refunds = aJSONObject.getJSONArray("refunds");

                    // The flag follows this sale's id, with a missing id counting as 0, and is
                    // rewritten for every sale that has refunds, so with several such sales the
                    // last one decides. Example: a sale with id 0 sets it true; id 57 sets it
                    // false.
                    int id = 0;
                    if (!aJSONObject.isNull("id")) {
                        id = aJSONObject.getInt("id");
                    }

                    // Refund Id of value 0 is issue credit else checkout refund
                    isIssueCredit = id == 0;
                    parseRefunds(refunds, theReceipt, transaction);
                }

                if (!aJSONObject.isNull("requested_amount")) {
                    transaction.setRequestedAmount(new Money(aJSONObject.getString("requested_amount")));
                }
                if (!aJSONObject.isNull("authorized_amount")) {
                    transaction.setAuthorizedAmount(new Money(aJSONObject.getString("authorized_amount")));
                }
                if (!aJSONObject.isNull("auth_code")) {
                    transaction.setAuthCode(aJSONObject.getString("auth_code"));
                }
                if (!aJSONObject.isNull("last4")) {
                    transaction.setLastFour(aJSONObject.getString("last4"));
                }
                if (!aJSONObject.isNull("citi_plan")) {
                    transaction.setCitiPlanId(aJSONObject.getLong("citi_plan"));
                }
                if (!aJSONObject.isNull("tip_id")) {
                    transaction.setTipId(aJSONObject.getLong("tip_id"));
                }
                if (!aJSONObject.isNull("tip_amount")) {
                    transaction.setTipAmount(new Money(aJSONObject.getString("tip_amount")));
                }
                if (!aJSONObject.isNull("tip_amount_remaining")) {
                    transaction.setRemainingTipAmount(new Money(aJSONObject.getString("tip_amount_remaining")));
                }
                if (!aJSONObject.isNull("signature_image_id")) {
                    transaction.setSignatureImageId(aJSONObject.getLong("signature_image_id"));
                }
                if (!aJSONObject.isNull("name_on_card")) {
                    transaction.setNameOnCard(aJSONObject.getString("name_on_card"));
                }
                if (!aJSONObject.isNull("credit_card_network")) {
                    transaction.setCreditCardNetwork(CreditCardNetworkKt.toCreditCardNetwork(aJSONObject.getString("credit_card_network")));
                }
                if (!aJSONObject.isNull("credit_card_input_type")) {
                    transaction.setInputType(InputTypeKt.toInputType(aJSONObject.getString("credit_card_input_type")));
                }
                if (!aJSONObject.isNull("available_balance")) {
                    // The balance goes to the EBT field or the general one depending on
                    // isEBTFlagOrNetworkOrSaleType, evaluated after the network and input type
                    // above are set.
                    if (transaction.isEBTFlagOrNetworkOrSaleType()) {
                        transaction.setEBTAvailableBalance(new Money(aJSONObject.getString("available_balance")));
                    } else {
                        transaction.setAvailableBalance(new Money(aJSONObject.getString("available_balance")));
                    }
                }

                if (!aJSONObject.isNull("email_addresses")) {
                    JSONArray emails = aJSONObject.getJSONArray("email_addresses");
                    for (int j = 0; j < emails.length(); j++) {
                        transaction.addEmail(emails.getString(j));
                    }
                }

                if (!aJSONObject.isNull("phone_number")) {
                    transaction.createCustomerAndSetPhoneNumberToCustomerAndTxn(aJSONObject.getString("phone_number"));
                }

                if (!aJSONObject.isNull("chip_condition_code")) {
                    transaction.setChipConditionCode(aJSONObject.getString("chip_condition_code"));
                }

                if (!aJSONObject.isNull("is_debit")) {
                    transaction.setIsDebit(aJSONObject.getBoolean("is_debit"));
                }

                if (!aJSONObject.isNull("has_instant_funded")) {
                    transaction.setInstantFunded(aJSONObject.getBoolean("has_instant_funded"));
                }

                if (!aJSONObject.isNull("terminal_id")) {
                    transaction.setTerminalId(aJSONObject.getString("terminal_id"));
                }

                if (!aJSONObject.isNull("merchant_number")) {
                    transaction.setMerchantId(aJSONObject.getString("merchant_number"));
                }

                if(!aJSONObject.isNull("transaction_currency")){
                    transaction.setTransactionCurrencyCode(aJSONObject.getString("transaction_currency"));
                }

                // If it is a EMV Tran
                // Get all the EMV stuff.
                if (transaction.isContactEmvOrContactlessEmv()) {

                    // EMV details are read from the same sale object, not a nested one.
                    parseEmvSaleJSONObjectAndSetToCreditCardTransaction(transaction, aJSONObject);
                }

                // The void is stored on the sale, not in the receipt's lists, and takes the sale's
                // customer when one was parsed. A latitude on the void overwrites the receipt
                // location, and longitude is then required.
                if (!aJSONObject.isNull("void")) {
                    // Add void transaction

                    JSONObject voidJsonObject = aJSONObject.getJSONObject("void");
                    ReceiptVoidTransaction voidTxn = new ReceiptVoidTransaction();

                    voidTxn.setReceipt(theReceipt);
                    voidTxn.setId(voidJsonObject.getLong("id"));

                    if (!voidJsonObject.isNull("datetime")) {
                        voidTxn.setDate(Formatter.getDateTimeInLocalTimeZone(voidJsonObject.getString("datetime")));
                    }

                    if (!voidJsonObject.isNull("latitude")) {
                        mLatitude = voidJsonObject.getDouble("latitude");
                        mLongitude = voidJsonObject.getDouble("longitude");

                        voidTxn.setLatitude(mLatitude);
                        voidTxn.setLongitude(mLongitude);
                    }

                    if (!voidJsonObject.isNull("comment")) {
                        voidTxn.setComment(voidJsonObject.getString("comment"));
                    }


                    if (!voidJsonObject.isNull("email_addresses")) {
                        JSONArray emails = voidJsonObject.getJSONArray("email_addresses");
                        for (int j = 0; j < emails.length(); j++) {
                            voidTxn.addEmail(emails.getString(j));
                        }
                    }

                    if (!voidJsonObject.isNull("phone_number")) {
                        voidTxn.createCustomerAndSetPhoneNumberToCustomerAndTxn(voidJsonObject.getString("phone_number"));
                    }

                    if (!voidJsonObject.isNull("tax_amount")) {
                        voidTxn.setVoidTaxAmount(new Money(voidJsonObject.getString("tax_amount")));
                    }

                    if (!voidJsonObject.isNull("sub_total_amount")) {
                        voidTxn.setVoidSubtotal(new Money(voidJsonObject.getString("sub_total_amount")));
                    }

                    if (!voidJsonObject.isNull("tip_amount")) {
                        voidTxn.setVoidTipAmount(new Money(voidJsonObject.getString("tip_amount")));
                    }

                    if (!voidJsonObject.isNull("is_reversal")) {
                        voidTxn.setIsReversal(voidJsonObject.getBoolean("is_reversal"));

                        // Any is_reversal value, true or false, sets the void's type to REVERSAL;
                        // the flag itself keeps the parsed value.
                        voidTxn.setType(TransactionType.REVERSAL);
                    }

                    if (!voidJsonObject.isNull("transaction_source")) {
                        voidTxn.setTransactionSource(voidJsonObject.getString("transaction_source"));
                    }

                    if (transaction.getCustomer() != null) {
                        voidTxn.setCustomer(transaction.getCustomer());
                    }

                    voidTxn.setParentTransaction(transaction);

                    transaction.setVoidTransaction(voidTxn);
                }

                theReceipt.addTransaction(transaction);
            }
        }
    }

    /**
     * Builds pre-auth transactions. amount, auth_code, last4, credit_card_network and
     * credit_card_input_type are required here, unlike on credit-card sales. is_card_sale defaults
     * to false and decides whether isSplitTender and getTransactionById treat the pre-auth as a
     * completed card sale.
     */
    private void parseReceiptPreAuthSales(JSONArray theJSONArray, Receipt theReceipt) throws JSONException {
        NABLog.d(TAG, "parseReceiptPreAuthSales");
        for (int i = 0; i < theJSONArray.length(); i++) {

			JSONObject aJSONObject = theJSONArray.getJSONObject(i);

			boolean isCardSale = aJSONObject.optBoolean("is_card_sale");
			ReceiptPreAuthTransaction transaction = new ReceiptPreAuthTransaction(isCardSale);

			transaction.setReceipt(theReceipt);

			parseBasicReceiptTransactionInfo(aJSONObject, transaction, theReceipt);
			// The pre-auth amount is stored as the requested amount.
			transaction.setRequestedAmount(new Money(aJSONObject.getString("amount")));
			transaction.setAuthCode(aJSONObject.getString("auth_code"));
			transaction.setLastFour(aJSONObject.getString("last4"));
            if (!aJSONObject.isNull("name_on_card")) {
                transaction.setNameOnCard(aJSONObject.getString("name_on_card"));
            }
			transaction.setCreditCardNetwork(CreditCardNetworkKt.toCreditCardNetwork(aJSONObject.getString("credit_card_network")));
			transaction.setInputType(InputTypeKt.toInputType(aJSONObject.getString("credit_card_input_type")));

			if (!aJSONObject.isNull("email_addresses")) {
				JSONArray emails = aJSONObject.getJSONArray("email_addresses");
				for (int j = 0; j < emails.length(); j++) {
					transaction.addEmail(emails.getString(j));
				}
			}

			if (!aJSONObject.isNull("phone_number")) {
				transaction.createCustomerAndSetPhoneNumberToCustomerAndTxn(aJSONObject.getString("phone_number"));
			}

			if (transaction.isContactEmvOrContactlessEmv()) {
				parseEmvSaleJSONObjectAndSetToCreditCardTransaction(transaction, aJSONObject);
			}

			// Unlike the credit-card path, the void is passed to addTransaction as well as stored
			// on the pre-auth, and it does not take the pre-auth's customer.
			if (!aJSONObject.isNull("void")) {
				// Add void transaction
				JSONObject aJSONVoidObject = aJSONObject.getJSONObject("void");
				ReceiptVoidTransaction voidTxn = new ReceiptVoidTransaction();
				voidTxn.setReceipt(theReceipt);
				voidTxn.setId(aJSONVoidObject.getLong("id"));

				if (!aJSONVoidObject.isNull("datetime")) {
					voidTxn.setDate(Formatter.getDateTimeInLocalTimeZone(aJSONVoidObject.getString("datetime")));
				}

				if (!aJSONVoidObject.isNull("latitude")) {
					mLatitude = aJSONVoidObject.getDouble("latitude");
					mLongitude = aJSONVoidObject.getDouble("longitude");
					voidTxn.setLatitude(mLatitude);
					voidTxn.setLongitude(mLongitude);
				}

				if (!aJSONVoidObject.isNull("comment")) {
					voidTxn.setComment(aJSONVoidObject.getString("comment"));
				}

				if (!aJSONVoidObject.isNull("email_addresses")) {
					JSONArray emails = aJSONVoidObject.getJSONArray("email_addresses");
					for (int j = 0; j < emails.length(); j++) {
						voidTxn.addEmail(emails.getString(j));
					}
				}

				if (!aJSONVoidObject.isNull("phone_number")) {
					voidTxn.createCustomerAndSetPhoneNumberToCustomerAndTxn(aJSONVoidObject.getString("phone_number"));
				}

				if (!aJSONVoidObject.isNull("tax_amount")) {
					voidTxn.setVoidTaxAmount(new Money(aJSONVoidObject.getString("tax_amount")));
				}

				if (!aJSONVoidObject.isNull("sub_total_amount")) {
					voidTxn.setVoidSubtotal(new Money(aJSONVoidObject.getString("sub_total_amount")));
				}

				if (!aJSONVoidObject.isNull("is_reversal")) {
					voidTxn.setIsReversal(aJSONVoidObject.getBoolean("is_reversal"));
					voidTxn.setType(TransactionType.REVERSAL);
				}

				if (!aJSONVoidObject.isNull("tip_amount")) {
					voidTxn.setVoidTipAmount(new Money(aJSONVoidObject.getString("tip_amount")));
				}

				if (!aJSONVoidObject.isNull("transaction_source")) {
					voidTxn.setTransactionSource(aJSONVoidObject.getString("transaction_source"));
				}

				voidTxn.setParentTransaction(transaction);
				theReceipt.addTransaction(voidTxn);
				transaction.voidTransaction = voidTxn;
			}

			// Refunds come after the void here; parseRefunds also writes each refund's card
			// network, auth code, last four and input type onto this pre-auth.
			if (!aJSONObject.isNull("refunds")) {
				JSONArray refunds = aJSONObject.getJSONArray("refunds");
				parseRefunds(refunds, theReceipt, transaction);
			}

			theReceipt.addTransaction(transaction);
		}
    }

    /**
     * Builds refund objects for one parent sale. id, datetime and refund_amount are required. Each
     * refund is linked to its parent by the parent's runtime type, testing ACH, credit card,
     * pre-auth, then cash, and stored on that parent; a parent of another type gets no link.
     */
    private void parseRefunds(@NonNull JSONArray theJSONArray,
                              @NonNull Receipt theReceipt,
                              @NonNull ReceiptTransaction theParentTransaction) throws JSONException {
        for (int i = 0; i < theJSONArray.length(); i++) {
            JSONObject aJSONObject = theJSONArray.getJSONObject(i);
            ReceiptRefundTransaction refund = new ReceiptRefundTransaction();

            refund.setReceipt(theReceipt);
            refund.setId(aJSONObject.getLong("id"));

            // For card-type parents the refund's card details are written onto the parent
            // transaction, not the refund. auth_code and last4 fall back to null, so a refund
            // without them sets the parent's values to null, and with several refunds the last
            // one's values remain.
            if (theParentTransaction instanceof ReceiptCCSaleAndPreAuthTransactionBase) {
                ReceiptCCSaleAndPreAuthTransactionBase ccTxn = (ReceiptCCSaleAndPreAuthTransactionBase) theParentTransaction;

                if (!aJSONObject.isNull("credit_card_refund_network")) {
                    ccTxn.setCreditCardNetwork(
                            CreditCardNetworkKt.toCreditCardNetwork(aJSONObject.getString("credit_card_refund_network"))
                    );
                }
                ccTxn.setAuthCode(aJSONObject.optString("auth_code", null));
                ccTxn.setLastFour(aJSONObject.optString("last4", null));

                if (!aJSONObject.isNull("credit_card_refund_input_type")) {
                    ccTxn.setInputType(InputTypeKt.toInputType(
                            aJSONObject.getString("credit_card_refund_input_type")
                    ));
                }
            }

            // A missing datetime or refund_amount throws and ends the loop, leaving the refunds
            // built so far on the parent.
            refund.setDate(Formatter.getDateTimeInLocalTimeZone(aJSONObject.getString("datetime")));
            refund.setRefundAmount(new Money(aJSONObject.getString("refund_amount")));

            if (!aJSONObject.isNull("tax_amount")) {
                refund.setRefundTaxAmount(new Money(aJSONObject.getString("tax_amount")));
            }

            if (!aJSONObject.isNull("sub_total_amount")) {
                refund.setRefundSubtotal(new Money(aJSONObject.getString("sub_total_amount")));
            }

            // A latitude makes longitude required and also overwrites the receipt location.
            if (!aJSONObject.isNull("latitude")) {
                mLatitude = aJSONObject.getDouble("latitude");
                mLongitude = aJSONObject.getDouble("longitude");
                refund.setLatitude(mLatitude);
                refund.setLongitude(mLongitude);
            }

            // The comment falls back to null when missing; transaction_source uses optString
            // without a fallback, which gives empty text when the key is missing.
            refund.setComment(aJSONObject.optString("comment", null));

            if (!aJSONObject.isNull("email_addresses")) {
                JSONArray emails = aJSONObject.getJSONArray("email_addresses");
                for (int j = 0; j < emails.length(); j++) {
                    refund.addEmail(emails.getString(j));
                }
            }

            if (!aJSONObject.isNull("phone_number")) {
                refund.createCustomerAndSetPhoneNumberToCustomerAndTxn(aJSONObject.getString("phone_number"));
            }

            refund.setTransactionSource(aJSONObject.optString("transaction_source"));

            // When the parent has a customer it is set after the refund's own phone-number step,
            // so the parent's customer is the one kept.
            if (theParentTransaction.getCustomer() != null) {
                refund.setCustomer(theParentTransaction.getCustomer());
            }

            if (theParentTransaction instanceof AchTransaction) {
                AchTransaction txn = (AchTransaction) theParentTransaction;
                refund.setAchParentTransaction(txn);
                txn.addRefundTransaction(refund);
            } else if (theParentTransaction instanceof ReceiptCreditCardTransaction) {
                ReceiptCreditCardTransaction txn = (ReceiptCreditCardTransaction) theParentTransaction;
                refund.setCreditCardParentTransaction(txn);
                txn.addRefundTransaction(refund);
            } else if (theParentTransaction instanceof ReceiptPreAuthTransaction) {
                ReceiptPreAuthTransaction txn = (ReceiptPreAuthTransaction) theParentTransaction;
                refund.parentTransaction = txn;
                txn.refundTransactions.add(refund);
            } else if (theParentTransaction instanceof ReceiptCashTransaction) {
                ReceiptCashTransaction txn = (ReceiptCashTransaction) theParentTransaction;
                refund.setCashParentTransaction(txn);
                txn.addRefundTransaction(refund);
            }
        }
    }

    /**
     * Parses the ach sales
     */
    private void parseAchSales(JSONArray theJSONArray, Receipt theReceipt) throws JSONException {
        // Builds ACH sales with the same optional card-style fields as credit-card sales, plus
        // ach_type and routing_number. isInvoice is copied from the receipt, so is_invoice must be
        // parsed first. Refunds are parsed before the sale's own fields.
        if (theJSONArray != null) {
            for (int i = 0; i < theJSONArray.length(); i++) {

                JSONObject aSaleTransactionJSONObject = theJSONArray.getJSONObject(i);

                AchTransaction transaction = new AchTransaction();
                transaction.setIsInvoice(theReceipt.isInvoice);
                transaction.setReceipt(theReceipt);

                parseBasicReceiptTransactionInfo(aSaleTransactionJSONObject, transaction, theReceipt);

                if (!aSaleTransactionJSONObject.isNull("ach_type")) {
                    transaction.setAchType(AchInputTypeKt.toAchInputType(
                            aSaleTransactionJSONObject.getString("ach_type")
                    ));
                }

                // As on credit-card sales, later card fields on the sale replace what parseRefunds
                // wrote onto it.
                if (!aSaleTransactionJSONObject.isNull("refunds")) {
                    JSONArray aRefundsJSONArray = aSaleTransactionJSONObject.getJSONArray("refunds");
                    parseRefunds(aRefundsJSONArray, theReceipt, transaction);
                }

                if (!aSaleTransactionJSONObject.isNull("requested_amount")) {
                    transaction.setRequestedAmount(new Money(aSaleTransactionJSONObject.getString("requested_amount")));
                }
                if (!aSaleTransactionJSONObject.isNull("authorized_amount")) {
                    transaction.setAuthorizedAmount(new Money(aSaleTransactionJSONObject.getString("authorized_amount")));
                }
                if (!aSaleTransactionJSONObject.isNull("auth_code")) {
                    transaction.setAuthCode(aSaleTransactionJSONObject.getString("auth_code"));
                }
                if (!aSaleTransactionJSONObject.isNull("routing_number")) {
                    transaction.setAchRoutingNumber(aSaleTransactionJSONObject.getString("routing_number"));
                }
                if (!aSaleTransactionJSONObject.isNull("last4")) {
                    transaction.setLastFour(aSaleTransactionJSONObject.getString("last4"));
                }
                if (!aSaleTransactionJSONObject.isNull("citi_plan")) {
                    transaction.setCitiPlanId(aSaleTransactionJSONObject.getLong("citi_plan"));
                }
                if (!aSaleTransactionJSONObject.isNull("tip_id")) {
                    transaction.setTipId(aSaleTransactionJSONObject.getLong("tip_id"));
                }
                if (!aSaleTransactionJSONObject.isNull("tip_amount")) {
                    transaction.setTipAmount(new Money(aSaleTransactionJSONObject.getString("tip_amount")));
                }
                if (!aSaleTransactionJSONObject.isNull("tip_amount_remaining")) {
                    transaction.setRemainingTipAmount(new Money(aSaleTransactionJSONObject.getString("tip_amount_remaining")));
                }
                if (!aSaleTransactionJSONObject.isNull("signature_image_id")) {
                    transaction.setSignatureImageId(aSaleTransactionJSONObject.getLong("signature_image_id"));
                }
                if (!aSaleTransactionJSONObject.isNull("name_on_card")) {
                    transaction.setNameOnCard(aSaleTransactionJSONObject.getString("name_on_card"));
                }
                if (!aSaleTransactionJSONObject.isNull("credit_card_network")) {
                    transaction.setCreditCardNetwork(CreditCardNetworkKt.toCreditCardNetwork(
                            aSaleTransactionJSONObject.getString("credit_card_network")
                    ));
                }
                if (!aSaleTransactionJSONObject.isNull("credit_card_input_type")) {
                    transaction.setInputType(InputTypeKt.toInputType(
                            aSaleTransactionJSONObject.getString("credit_card_input_type")
                    ));
                }
                if (!aSaleTransactionJSONObject.isNull("available_balance")) {
                    if (transaction.isEBTFlagOrNetworkOrSaleType()) {
                        transaction.setEBTAvailableBalance(new Money(aSaleTransactionJSONObject.getString("available_balance")));
                    } else {
                        transaction.setAvailableBalance(new Money(aSaleTransactionJSONObject.getString("available_balance")));
                    }
                }

                if (!aSaleTransactionJSONObject.isNull("email_addresses")) {
                    JSONArray emails = aSaleTransactionJSONObject.getJSONArray("email_addresses");
                    for (int j = 0; j < emails.length(); j++) {
                        transaction.addEmail(emails.getString(j));
                    }
                }

                if (!aSaleTransactionJSONObject.isNull("phone_number")) {
                    transaction.createCustomerAndSetPhoneNumberToCustomerAndTxn(aSaleTransactionJSONObject.getString("phone_number"));
                }

                if (!aSaleTransactionJSONObject.isNull("chip_condition_code")) {
                    transaction.setChipConditionCode(aSaleTransactionJSONObject.getString("chip_condition_code"));
                }

                if (!aSaleTransactionJSONObject.isNull("is_debit")) {
                    transaction.setIsDebit(aSaleTransactionJSONObject.getBoolean("is_debit"));
                }

                if (!aSaleTransactionJSONObject.isNull("has_instant_funded")) {
                    transaction.setInstantFunded(aSaleTransactionJSONObject.getBoolean("has_instant_funded"));
                }

                if (!aSaleTransactionJSONObject.isNull("terminal_id")) {
                    transaction.setTerminalId(aSaleTransactionJSONObject.getString("terminal_id"));
                }

                if (!aSaleTransactionJSONObject.isNull("merchant_number")) {
                    transaction.setMerchantId(aSaleTransactionJSONObject.getString("merchant_number"));
                }

                if(!aSaleTransactionJSONObject.isNull("transaction_currency")){
                    transaction.setTransactionCurrencyCode(aSaleTransactionJSONObject.getString("transaction_currency"));
                }

                // If it is a EMV Tran
                // Get all the EMV stuff.
                if (transaction.isContactEmvOrContactlessEmv()) {
                    parseEmvSaleJSONObjectAndSetToCreditCardTransaction(transaction, aSaleTransactionJSONObject);
                }

                // Void handling follows the credit-card path field by field, including moving the
                // receipt location and setting REVERSAL for any is_reversal value.
                if (!aSaleTransactionJSONObject.isNull("void")) {
                    // Add void transaction

                    JSONObject voidJsonObject = aSaleTransactionJSONObject.getJSONObject("void");
                    ReceiptVoidTransaction voidTxn = new ReceiptVoidTransaction();

                    voidTxn.setReceipt(theReceipt);
                    voidTxn.setId(voidJsonObject.getLong("id"));

                    if (!voidJsonObject.isNull("datetime")) {
                        voidTxn.setDate(Formatter.getDateTimeInLocalTimeZone(voidJsonObject.getString("datetime")));
                    }

                    if (!voidJsonObject.isNull("latitude")) {
                        mLatitude = voidJsonObject.getDouble("latitude");
                        mLongitude = voidJsonObject.getDouble("longitude");

                        voidTxn.setLatitude(mLatitude);
                        voidTxn.setLongitude(mLongitude);
                    }

                    if (!voidJsonObject.isNull("comment")) {
                        voidTxn.setComment(voidJsonObject.getString("comment"));
                    }


                    if (!voidJsonObject.isNull("email_addresses")) {
                        JSONArray emails = voidJsonObject.getJSONArray("email_addresses");
                        for (int j = 0; j < emails.length(); j++) {
                            voidTxn.addEmail(emails.getString(j));
                        }
                    }

                    if (!voidJsonObject.isNull("phone_number")) {
                        voidTxn.createCustomerAndSetPhoneNumberToCustomerAndTxn(voidJsonObject.getString("phone_number"));
                    }

                    if (!voidJsonObject.isNull("tax_amount")) {
                        voidTxn.setVoidTaxAmount(new Money(voidJsonObject.getString("tax_amount")));
                    }

                    if (!voidJsonObject.isNull("sub_total_amount")) {
                        voidTxn.setVoidSubtotal(new Money(voidJsonObject.getString("sub_total_amount")));
                    }

                    if (!voidJsonObject.isNull("tip_amount")) {
                        voidTxn.setVoidTipAmount(new Money(voidJsonObject.getString("tip_amount")));
                    }

                    if (!voidJsonObject.isNull("is_reversal")) {
                        voidTxn.setIsReversal(voidJsonObject.getBoolean("is_reversal"));
                        voidTxn.setType(TransactionType.REVERSAL);
                    }

                    if (!voidJsonObject.isNull("transaction_source")) {
                        voidTxn.setTransactionSource(voidJsonObject.getString("transaction_source"));
                    }

                    if (transaction.getCustomer() != null) {
                        voidTxn.setCustomer(transaction.getCustomer());
                    }

                    // Line items and discounts of a voided ACH sale are kept on the transaction itself.
                    parseAchTransactionLineItemInformation(aSaleTransactionJSONObject, transaction);

                    voidTxn.setParentTransaction(transaction);

                    transaction.setVoidTransaction(voidTxn);
                }

                theReceipt.addTransaction(transaction);
            }
        }
    }

    /**
     * Takes the first present key in the order datetime, receipt_date, created_date; with none
     * present the receipt date is left unchanged.
     */
    private void parseReceiptDate(JSONObject currentObject) throws JSONException {
        String[] dates = {"datetime", "receipt_date", "created_date"};
        String date = "";
        for (String s : dates) {
            if (!currentObject.isNull(s)) {
                date = currentObject.getString(s);
                break;
            }
        }

        if (!date.isEmpty()) {
            // Dates without a zone are taken as -04:00.
            if (!date.contains("T") && !date.endsWith("-04:00")) {
                // A value without T and not already ending in the offset is trimmed, every space
                // is replaced by T and the offset is appended, turning a date and time separated
                // by a space into an ISO-style timestamp. A value with T passes through as is,
                // even without an offset.
                date = date.trim().replace(" ", "T").concat("-04:00");
            }

            setReceiptDate(Formatter.getDateTimeInLocalTimeZone(date));
        }
    }

    /**
     * Reads fields shared by every transaction type. The cd_version found here is stored on this
     * receipt, not on the transaction.
     */
    private void parseBasicReceiptTransactionInfo(JSONObject currentObject, ReceiptTransaction receiptTransaction, Receipt theReceipt) throws JSONException {

        if (!currentObject.isNull("cd_version")) {
            setCdVersion(currentObject.getInt("cd_version"));
        }

        // A missing id becomes -1, which getTransactionById and replaceTransaction then match like
        // any other id.
        if (!currentObject.isNull("id")) {
            receiptTransaction.setId(currentObject.getLong("id"));
        } else {
            receiptTransaction.setId(-1L);
        }

        // The receipt link is set again only when a datetime exists; the callers have already set
        // it.
        if (!currentObject.isNull("datetime")) {
            receiptTransaction.setReceipt(theReceipt);
            receiptTransaction.setDate(Formatter.getDateTimeInLocalTimeZone(
                    (currentObject.getString("datetime")))
            );
        }

        // Latitude and longitude are read independently here, each overwriting the receipt's own
        // value.
        if (!currentObject.isNull("latitude")) {
            mLatitude = currentObject.getDouble("latitude");
            receiptTransaction.setLatitude(mLatitude);
        }

        if (!currentObject.isNull("longitude")) {
            mLongitude = currentObject.getDouble("longitude");
            receiptTransaction.setLongitude(mLongitude);
        }

        if (!currentObject.isNull("transaction_source")) {
            receiptTransaction.setTransactionSource(currentObject.getString("transaction_source"));
        }

        if (!currentObject.isNull("comment")) {
            receiptTransaction.setComment(currentObject.getString("comment"));
        }

        // The customer parser comes from Koin for each transaction that has a merchant_customer
        // object; a parse failure leaves the transaction without a customer.
        if (!currentObject.isNull("merchant_customer")) {
            JSONObject json = currentObject.getJSONObject("merchant_customer");
            CustomerInterface customerApi = KoinJavaComponent.get(CustomerInterface.class);
            try {
                receiptTransaction.setCustomer(customerApi.parseSingleCustomer(json));
            } catch (JSONException e) {
                /* A customer that fails to parse is logged and otherwise ignored. */
                NABLog.e(TAG, "Failed to parse merchant_customer");
            }
        }
    }

    /**
     * @param theJSONObject the receipt JSON
     * @param theReceipt the receipt to add the items and discounts to
     * @return the given receipt
     * @throws JSONException
     */
    private Receipt parseReceiptItemInformation(JSONObject theJSONObject, Receipt theReceipt) throws JSONException {
		/* If error_type is not null, it means that error occured. */
        if (theJSONObject.isNull("error_type")) {

            // One try wraps both sections, so any Exception, including a missing required key such
            // as an item id, quantity or discount name, is logged and ends parsing; items and
            // discounts added before the failure stay on the receipt.
            try {
                String keyToLookup = null;

                // line_items is preferred over items when both exist; with neither, the item
                // section is skipped.
                if (!theJSONObject.isNull("line_items")) {
                    keyToLookup = "line_items";
                } else if (!theJSONObject.isNull("items")) {
                    keyToLookup = "items";
                }

                if (keyToLookup != null && !keyToLookup.isEmpty()) {
                    JSONArray saleItemJSONArray = theJSONObject.getJSONArray(keyToLookup);

                    for (int i = 0; i < saleItemJSONArray.length(); i++) {
                        JSONObject saleItemJSONObject = saleItemJSONArray.getJSONObject(i);
                        ReceiptItem receiptItem = new ReceiptItem();
                        // The kitchen display id defaults to empty text; id and quantity are
                        // required.
                        receiptItem.setKitchenDisplayOrderLineItemId(saleItemJSONObject.optString(JSON_PROPERTY_QSR_ITEM_ID, ""));
                        receiptItem.setId(saleItemJSONObject.getLong("id"));
                        // sales_item_id is preferred over item_id; a nested sales_item object
                        // further below can override both.
                        if (!saleItemJSONObject.isNull("sales_item_id")) {
                            receiptItem.setSalesItemId(saleItemJSONObject.getLong("sales_item_id"));
                        } else if (!saleItemJSONObject.isNull("item_id")) {
                            receiptItem.setSalesItemId(saleItemJSONObject.getLong("item_id"));
                        }
                        if (!saleItemJSONObject.isNull("sales_item_name")) {
                            Context context = KoinJavaComponent.get(Context.class);
                            String salesItemName = saleItemJSONObject.getString("sales_item_name");
                            // An item whose name contains the cash-price resource text is renamed
                            // to the express-item resource text when the receipt has a
                            // credit_card_sales value that is not the empty array []. getString
                            // returns the array's JSON text, so the test compares against that
                            // text.
                            if (salesItemName.contains(context.getString(R.string.cash_price)) &&
                                    (!theJSONObject.isNull("credit_card_sales") && !theJSONObject.getString(
                                            "credit_card_sales").equals("[]")
                                    )) {
                                receiptItem.setName(context.getString(R.string.express_item));
                            } else {
                                receiptItem.setName(salesItemName);
                            }
                        } else if (!saleItemJSONObject.isNull("sale_item_name")) {
                            receiptItem.setName(saleItemJSONObject.getString("sale_item_name"));
                        } else {
                            // Fall back to a plain name field.
                            if (!saleItemJSONObject.isNull("name") &&
                                    !TextUtils.isEmpty(saleItemJSONObject.getString("name"))) {
                                receiptItem.setName(saleItemJSONObject.getString("name"));
                            }
                        }
                        // Quantity may be fractional, for example 1.5.
                        receiptItem.setQuantity(new ItemQuantity(saleItemJSONObject.getDouble("quantity")));
                        // remaining_stock may be an object with a quantity, a whole number or a
                        // decimal; an object without quantity leaves ZERO, and a value of another
                        // type is logged and also leaves ZERO.
                        if (!saleItemJSONObject.isNull("remaining_stock")) {
                            ItemQuantity remaining = ItemQuantity.ZERO;
                            Object tmp = saleItemJSONObject.get("remaining_stock");
                            if (tmp instanceof JSONObject) {
                                JSONObject remainingJSON = saleItemJSONObject.getJSONObject("remaining_stock");
                                if (!remainingJSON.isNull("quantity")) {
                                    remaining = new ItemQuantity(remainingJSON.getDouble("quantity"));
                                }
                            } else if (tmp instanceof Integer) {
                                remaining = new ItemQuantity((Integer) tmp);
                            } else if (tmp instanceof Double) {
                                remaining = new ItemQuantity((Double) tmp);
                            } else {
                                String message = "Unexpected type for " + "\"remaining_stock\": " +
                                        tmp.getClass().getSimpleName();
                                NABLog.d(TAG, message);
                                NABLog.breadcrumb(message);
                            }
                            receiptItem.setRemainingStock(remaining);
                        }
                        if (!saleItemJSONObject.isNull("is_express_item")) {
                            receiptItem.setExpressItem(saleItemJSONObject.getBoolean("is_express_item"));
                        }
                        if (!saleItemJSONObject.isNull("is_active")) {
                            receiptItem.setActive(saleItemJSONObject.getBoolean("is_active"));
                        }
                        if (!saleItemJSONObject.isNull("is_trackable")) {
                            receiptItem.setTrackable(saleItemJSONObject.getBoolean("is_trackable"));
                        }
                        if (!saleItemJSONObject.isNull("is_gc")) {
                            receiptItem.setGC(saleItemJSONObject.getBoolean("is_gc"));
                        }
                        if (!saleItemJSONObject.isNull("service_fee_amount") && !TextUtils.isEmpty(saleItemJSONObject.getString("service_fee_amount"))) {
                            receiptItem.setServiceFee(new Money(saleItemJSONObject.getString("service_fee_amount")));
                        }
                        // Without price_name, a name containing " - " gives the text after the
                        // first "- " as price name, else Base Price. Example: "Latte - Large"
                        // splits into ["Latte ", "Large"] and gives Large; "A - B - C" gives B.
                        if (!saleItemJSONObject.isNull("price_name")) {
                            receiptItem.setPriceName(saleItemJSONObject.getString("price_name"));
                        } else {
                            if (!TextUtils.isEmpty(receiptItem.getName()) && receiptItem.getName().contains(" - ")) {
                                receiptItem.setPriceName(receiptItem.getName().split("- ")[1]);
                            } else {
                                receiptItem.setPriceName("Base Price");
                            }
                        }
                        if (!saleItemJSONObject.isNull("price_id")) {
                            receiptItem.setPriceId(saleItemJSONObject.getLong("price_id"));
                        }
                        // Each value has a primary and a fallback key, checked in order:
                        // unit_price_amount then unit_price, total_amount then amount, tax_rate
                        // then taxrate. An empty primary falls through to the fallback.
                        if (!saleItemJSONObject.isNull("unit_price_amount") && !TextUtils.isEmpty(saleItemJSONObject.getString("unit_price_amount"))) {
                            receiptItem.setUnitPrice(new Money(saleItemJSONObject.getString("unit_price_amount")));
                        } else if (!saleItemJSONObject.isNull("unit_price") && !TextUtils.isEmpty(saleItemJSONObject.getString("unit_price"))) {
                            receiptItem.setUnitPrice(new Money(saleItemJSONObject.getString("unit_price")));
                        }
                        if (!saleItemJSONObject.isNull("price_total_amount")) {
                            receiptItem.setPriceTotalAmount(new Money(saleItemJSONObject.getString("price_total_amount")));
                        }
                        if (!saleItemJSONObject.isNull("total_amount") && !TextUtils.isEmpty(saleItemJSONObject.getString("total_amount"))) {
                            receiptItem.setTotalAmount(new Money(saleItemJSONObject.getString("total_amount")));
                        } else if (!saleItemJSONObject.isNull("amount") && !TextUtils.isEmpty(saleItemJSONObject.getString("amount"))) {
                            receiptItem.setTotalAmount(new Money(saleItemJSONObject.getString("amount")));
                        }

                        if (!saleItemJSONObject.isNull("tax_rate") && !TextUtils.isEmpty(saleItemJSONObject.getString("tax_rate"))) {
                            receiptItem.setTaxRate(new BigDecimal(saleItemJSONObject.getString("tax_rate")));
                        } else if (!saleItemJSONObject.isNull("taxrate") && !TextUtils.isEmpty(saleItemJSONObject.getString("taxrate"))) {
                            receiptItem.setTaxRate(new BigDecimal(saleItemJSONObject.getString("taxrate")));
                        }

                        if (!saleItemJSONObject.isNull("image_id")) {
                            receiptItem.setImageId((saleItemJSONObject.getLong("image_id")));
                        }
                        // A positive discount_rate marks the item as a percent discount; a zero or
                        // negative rate leaves the item's discount fields as they were.
                        if (!saleItemJSONObject.isNull("discount_rate")) {
                            String discountRateJSON = saleItemJSONObject.getString("discount_rate");
                            if (!Validator.isEmpty(discountRateJSON)) {
                                BigDecimal discountRate = new BigDecimal(discountRateJSON);
                                if (discountRate.compareTo(BigDecimal.ZERO) > 0) {
                                    receiptItem.setDiscountValue(discountRate);
                                    receiptItem.setDiscountPercent(true);
                                    receiptItem.setDiscountType("percent");
                                }
                            }
                        }

                        // discount_amount is used only when the item already holds a discount
                        // value equal to zero and the amount is positive, so a positive
                        // discount_rate above takes precedence.
                        if (!saleItemJSONObject.isNull("discount_amount")) {
                            String discountAmountJSON = saleItemJSONObject.getString("discount_amount");
                            if (!Validator.isEmpty(discountAmountJSON)) {
                                BigDecimal discountAmount = new BigDecimal(discountAmountJSON);
                                if (receiptItem.getDiscountValue() != null &&
                                        receiptItem.getDiscountValue().compareTo(BigDecimal.ZERO) == 0
                                        && discountAmount.compareTo(BigDecimal.ZERO) > 0) {
                                    receiptItem.setDiscountAmount(new Money(discountAmount));
                                    receiptItem.setDiscountValue(discountAmount);
                                    receiptItem.setDiscountPercent(false);
                                    receiptItem.setDiscountType("flat");
                                }
                            }
                        }

                        if (!saleItemJSONObject.isNull("discount_total_amount")) {
                            receiptItem.setDiscountTotalAmount(new Money(saleItemJSONObject.getString("discount_total_amount")));
                        }

                        //check if options array has items.
                        if (!saleItemJSONObject.isNull("options")) {
                            // Options become modifiers: name is required, id defaults to -1, and
                            // each entry must be a JSON object because of the cast.
                            JSONArray saleItemOptionsJSONArray = saleItemJSONObject.getJSONArray("options");
                            for (int ii = 0; ii < saleItemOptionsJSONArray.length(); ii++) {
                                JSONObject singleSaleItemOption = (JSONObject) saleItemOptionsJSONArray.get(ii);
                                ReceiptItemModifiers modifier = new ReceiptItemModifiers();
                                modifier.setId(singleSaleItemOption.optLong("id", -1));
                                modifier.setName(singleSaleItemOption.getString("name"));
                                if (!singleSaleItemOption.isNull("price")) {
                                    modifier.setPrice(new Money(singleSaleItemOption.getString("price")));
                                }
                                if (!singleSaleItemOption.isNull("total_amount")) {
                                    modifier.setTotalAmount(new Money(singleSaleItemOption.getString("total_amount")));
                                }
                                if (!singleSaleItemOption.isNull("service_fee_amount")) {
                                    modifier.setServiceFeeAmount(new Money(singleSaleItemOption.getString("service_fee_amount")));
                                }
                                if (!singleSaleItemOption.isNull("option_line_id")) {
                                    modifier.receiptLineItemId = singleSaleItemOption.getLong("option_line_id");
                                }
                                receiptItem.addItemModifier(modifier);
                            }
                        }

                        // A nested sales_item object supplies the item id when its id is present
                        // and also the categories; without that object, a top-level categories
                        // array is used.
                        JSONObject salesItem = saleItemJSONObject.optJSONObject("sales_item");
                        if (salesItem != null) {
                            int salesItemId = salesItem.optInt("id", -1);
                            if (salesItemId != -1) {
                                receiptItem.setSalesItemId(salesItemId);
                            }
                            JSONArray categories = salesItem.optJSONArray("categories");
                            if (categories != null) {
                                int length = categories.length();
                                if (length > 0) {
                                    Category category = parseCategory(categories);
                                    if (category != null) {
                                        receiptItem.setCategory(category);
                                    }
                                }
                            }
                        } else {
                            if (saleItemJSONObject.has("categories")) {
                                JSONArray categories = saleItemJSONObject.optJSONArray("categories");
                                if (categories != null && categories.length() > 0) {
                                    Category category = parseCategory(categories);
                                    if (category != null) {
                                        receiptItem.setCategory(category);
                                    }
                                }
                            }
                        }
                        theReceipt.addReceiptItem(receiptItem);
                    }
                }

                // discount_lines is preferred over cart_discounts.
                if (!theJSONObject.isNull("discount_lines") || !theJSONObject.isNull("cart_discounts")) {
                    String discountKey;

                    if (!theJSONObject.isNull("discount_lines")) {
                        discountKey = "discount_lines";
                    } else {
                        discountKey = "cart_discounts";
                    }

                    JSONArray discountJSONArray = theJSONObject.getJSONArray(discountKey);

                    for (int i = 0; i < discountJSONArray.length(); i++) {
                        JSONObject discountJSONObject = discountJSONArray.getJSONObject(i);
                        ReceiptDiscount discount = new ReceiptDiscount();

                        if (!discountJSONObject.isNull("id")) {
                            long receiptDiscountId = discountJSONObject.getLong("id");
                            discount.setId(receiptDiscountId);
                            discount.receiptLineItemId = receiptDiscountId;
                        }
                        // name is read with getString, so a discount without a name key throws and
                        // ends the section through the catch below.
                        if (!TextUtils.isEmpty(discountJSONObject.getString("name"))) {
                            discount.setName(discountJSONObject.getString("name"));
                        }
                        // Type text containing flat or percent sets that type. The third
                        // recognized type builds a fixed-value membership Coupon with the
                        // transaction and profile ids and the discount's name, and marks the
                        // discount as flat. Text containing null is ignored.
                        if (!discountJSONObject.isNull("type")) {
                            String coupon = discountJSONObject.getString("type");
                            if (!TextUtils.isEmpty(coupon) && !coupon.contains("null")) {
                                if (coupon.toLowerCase().contains("flat")) {
                                    discount.setDiscountType(Discount.DiscountType.FLAT);
                                } else if (coupon.toLowerCase().contains("percent")) {
                                    discount.setDiscountType(Discount.DiscountType.PERCENT);
                                } else if (coupon.toLowerCase().contains("lava")) {
                                    // Getting coupon discount for LAVA
                                    Coupon lavaCoupon = new Coupon();
                                    lavaCoupon.setBrand(MembershipBrand.LAVA);
                                    lavaCoupon.setValueType(MembershipValueType.FIXED);
                                    if (!discountJSONObject.isNull("transaction_id")) {
                                        lavaCoupon.setId(discountJSONObject.getString("transaction_id"));
                                    }
                                    if (!discountJSONObject.isNull("lava_id")) {
                                        lavaCoupon.setMembershipProfileId(discountJSONObject.getString("lava_id"));
                                    }
                                    discount.setDiscountType(Discount.DiscountType.FLAT);

                                    // Populate the Coupon Name to LAVA Object
                                    if (discount.isNameExists()) {
                                        lavaCoupon.setName(discount.getName());
                                    }

                                    discount.setCoupon(lavaCoupon);
                                }
                            }
                        }
                        // percentage and rate carry the same value; percentage takes precedence.
                        if (!discountJSONObject.isNull("percentage") && !TextUtils.isEmpty(discountJSONObject.getString("percentage"))) {
                            // A positive rate sets PERCENT, overriding the type read above.
                            // Example: type flat with percentage 10 ends as PERCENT with rate 10.
                            discount.setDiscountRate(new BigDecimal(discountJSONObject.getString("percentage")));
                            if (discount.getDiscountRate().compareTo(BigDecimal.ZERO) > 0) {
                                discount.setDiscountType(Discount.DiscountType.PERCENT);
                            }
                        } else if (!discountJSONObject.isNull("rate") && !TextUtils.isEmpty(discountJSONObject.getString("rate"))) {
                            discount.setDiscountRate((new BigDecimal(discountJSONObject.getString("rate"))));
                            if (discount.getDiscountRate().compareTo(BigDecimal.ZERO) > 0) {
                                discount.setDiscountType(Discount.DiscountType.PERCENT);
                            }
                        }
                        // The amount is always stored as the applied dollar amount. It becomes the
                        // discount amount, with type FLAT, only when the JSON value is not the
                        // integer 0 and the discount is already FLAT or has neither percentage nor
                        // rate. Examples: type percent, rate 10 and amount 2 set only the applied
                        // amount; no type, no rate and amount 3 give FLAT with discount amount 3.
                        if (!discountJSONObject.isNull("amount") && !TextUtils.isEmpty(discountJSONObject.getString("amount"))) {
                            Money discountAmt = new Money(discountJSONObject.getString("amount"));
                            discount.setAppliedDollarAmount(discountAmt);
                            if (!discountJSONObject.get("amount").equals(0)) {
                                if (discount.getDiscountType() == Discount.DiscountType.FLAT || (discountJSONObject.isNull("percentage") &&
                                        discountJSONObject.isNull("rate"))) {
                                    discount.setDiscountAmount(discountAmt);
                                    discount.setDiscountType(Discount.DiscountType.FLAT);
                                }
                            }
                            // A coupon discount also takes the amount as the coupon's value.
                            if (discount.isCouponDiscount()) {
                                discount.getCoupon().setValue(discountAmt);
                            }
                        }

                        // A discount left without a name is built but not added.
                        if (!TextUtils.isEmpty(discount.getName())) {
                            theReceipt.addReceiptLevelDiscount(discount);
                        }
                    }
                }
            } catch (Exception ex) {
                NABLog.e(TAG, ex);
            }
        }

        return theReceipt;
    }

    /**
     * Looks only at the first entry of the array: an object is looked up by its id, a number by
     * id, and text by category name. Anything else, or an object without a readable id, gives
     * null. The lookups go to CategoryQueries from the app-running-mode scope.
     */
    private Category parseCategory(JSONArray categories) {
        Category category = null;
        JSONObject jsonObject = categories.optJSONObject(0);
        String string = categories.optString(0, null);
        int anInt = categories.optInt(0, -1);

        CategoryQueries api = AppRunningModeScope.get(CategoryQueries.class);
        try {
            if (jsonObject != null) {
                category = api.getFindCategoryById().categoryByCategoryId(jsonObject.getInt("id"));
            } else if (anInt != -1) {
                // Numeric entries are category ids.
                category = api.getFindCategoryById().categoryByCategoryId(anInt);
            } else if (string != null && !string.isBlank()) {
                // Text entries are category names.
                category = api.getFindCategoryByName().categoryByCategoryName(string);
            }
        } catch (JSONException e) {
            NABLog.e(TAG, e);
        }
        return category;
    }

    /**
     * Follows the item and discount parsing of parseReceiptItemInformation but stores the results
     * on the ACH transaction through addLineItem and addReceiptDiscount, and does not read
     * categories. A failure is logged and keeps what was parsed so far.
     */
    private void parseAchTransactionLineItemInformation(JSONObject theJSONObject, AchTransaction transaction) throws JSONException {
        // Stores the line items and discounts on the ACH transaction itself.
        boolean serverError = !theJSONObject.isNull("error_type");
        // If error_type is not null, it means that error occurred.
        if (!serverError) {

            try {
                //parseItems the JSON into objects and then store them on the transaction
                JSONArray lineItems = null;
                String keyToLookup = "";

                if (!theJSONObject.isNull("line_items")) {
                    keyToLookup = "line_items";
                } else if (!theJSONObject.isNull("items")) {
                    keyToLookup = "items";
                }

                if (keyToLookup != null && !keyToLookup.isEmpty()) {
                    lineItems = theJSONObject.getJSONArray(keyToLookup);

                    for (int i = 0; i < lineItems.length(); i++) {
                        JSONObject lineItem = lineItems.getJSONObject(i);
                        ReceiptItem receiptSaleItem = new ReceiptItem();
                        // getString makes qsr_item_id required here, so a line item without it
                        // throws and ends the section.
                        receiptSaleItem.setKitchenDisplayOrderLineItemId(lineItem.getString("qsr_item_id"));
                        receiptSaleItem.setId(lineItem.getLong("id"));
                        if (!lineItem.isNull("sales_item_id")) {
                            receiptSaleItem.setSalesItemId(lineItem.getLong("sales_item_id"));
                        } else if (!lineItem.isNull("item_id")) {
                            receiptSaleItem.setSalesItemId(lineItem.getLong("item_id"));
                        }
                        if (!lineItem.isNull("sales_item_name")) {
                            Context context = KoinJavaComponent.get(Context.class);
                            String salesItemName = lineItem.getString("sales_item_name");
                            if (salesItemName.contains(context.getString(R.string.cash_price)) &&
                                    (!theJSONObject.isNull("credit_card_sales") && !theJSONObject.getString("credit_card_sales").equals("[]"))) {
                                receiptSaleItem.setName(context.getString(R.string.express_item));
                            } else {
                                receiptSaleItem.setName(salesItemName);
                            }
                        } else if (!lineItem.isNull("sale_item_name")) {
                            receiptSaleItem.setName(lineItem.getString("sale_item_name"));
                        } else {
                            if (!lineItem.isNull("name") && !TextUtils.isEmpty(lineItem.getString("name"))) {
                                receiptSaleItem.setName(lineItem.getString("name"));
                            }
                        }
                        receiptSaleItem.setQuantity(new ItemQuantity(lineItem.getDouble("quantity")));
                        if (!lineItem.isNull("remaining_stock")) {
                            ItemQuantity remaining = ItemQuantity.ZERO;
                            Object tmp = lineItem.get("remaining_stock");
                            if (tmp instanceof JSONObject) {
                                JSONObject remainingJSON = lineItem.getJSONObject("remaining_stock");
                                if (!remainingJSON.isNull("quantity")) {
                                    remaining = new ItemQuantity(remainingJSON.getDouble("quantity"));
                                }
                            } else if (tmp instanceof Integer) {
                                remaining = new ItemQuantity((Integer) tmp);
                            } else if (tmp instanceof Double) {
                                remaining = new ItemQuantity((Double) tmp);
                            } else {
                                String message = "Unexpected type for " + "\"remaining_stock\": " +
                                        tmp.getClass().getSimpleName();
                                NABLog.d(TAG, message);
                                NABLog.breadcrumb(message);
                            }
                            receiptSaleItem.setRemainingStock(remaining);
                        }
                        if (!lineItem.isNull("is_express_item")) {
                            receiptSaleItem.setExpressItem(lineItem.getBoolean("is_express_item"));
                        }
                        if (!lineItem.isNull("is_active")) {
                            receiptSaleItem.setActive(lineItem.getBoolean("is_active"));
                        }
                        if (!lineItem.isNull("is_trackable")) {
                            receiptSaleItem.setTrackable(lineItem.getBoolean("is_trackable"));
                        }
                        if (!lineItem.isNull("is_gc")) {
                            receiptSaleItem.setGC(lineItem.getBoolean("is_gc"));
                        }
                        if (!lineItem.isNull("service_fee_amount") && !TextUtils.isEmpty(lineItem.getString("service_fee_amount"))) {
                            receiptSaleItem.setServiceFee(new Money(lineItem.getString("service_fee_amount")));
                        }
                        if (!lineItem.isNull("price_name")) {
                            receiptSaleItem.setPriceName(lineItem.getString("price_name"));
                        } else {
                            if (!TextUtils.isEmpty(receiptSaleItem.getName()) && receiptSaleItem.getName().contains(" - ")) {
                                receiptSaleItem.setPriceName(receiptSaleItem.getName().split("- ")[1]);
                            } else {
                                receiptSaleItem.setPriceName("Base Price");
                            }
                        }
                        if (!lineItem.isNull("price_id")) {
                            receiptSaleItem.setPriceId(lineItem.getLong("price_id"));
                        }
                        if (!lineItem.isNull("unit_price_amount") && !TextUtils.isEmpty(lineItem.getString("unit_price_amount"))) {
                            receiptSaleItem.setUnitPrice(new Money(lineItem.getString("unit_price_amount")));
                        } else if (!lineItem.isNull("unit_price") && !TextUtils.isEmpty(lineItem.getString("unit_price"))) {
                            receiptSaleItem.setUnitPrice(new Money(lineItem.getString("unit_price")));
                        }
                        if (!lineItem.isNull("price_total_amount")) {
                            receiptSaleItem.setPriceTotalAmount(new Money(lineItem.getString("price_total_amount")));
                        }
                        if (!lineItem.isNull("total_amount") && !TextUtils.isEmpty(lineItem.getString("total_amount"))) {
                            receiptSaleItem.setTotalAmount(new Money(lineItem.getString("total_amount")));
                        } else if (!lineItem.isNull("amount") && !TextUtils.isEmpty(lineItem.getString("amount"))) {
                            receiptSaleItem.setTotalAmount(new Money(lineItem.getString("amount")));
                        }
                        if (!lineItem.isNull("tax_rate") && !TextUtils.isEmpty(lineItem.getString("tax_rate"))) {
                            receiptSaleItem.setTaxRate(new BigDecimal(lineItem.getString("tax_rate")));
                        } else if (!lineItem.isNull("taxrate") && !TextUtils.isEmpty(lineItem.getString("taxrate"))) {
                            receiptSaleItem.setTaxRate(new BigDecimal(lineItem.getString("taxrate")));
                        }
                        if (!lineItem.isNull("image_id")) {
                            receiptSaleItem.setImageId((lineItem.getLong("image_id")));
                        }
                        if (!lineItem.isNull("discount_rate")) {
                            String discountRateString = lineItem.getString("discount_rate");
                            if (!Validator.isEmpty(discountRateString)) {
                                BigDecimal discountRate = new BigDecimal(discountRateString);
                                if (discountRate.compareTo(BigDecimal.ZERO) > 0) {
                                    receiptSaleItem.setDiscountValue(discountRate);
                                    receiptSaleItem.setDiscountPercent(true);
                                    receiptSaleItem.setDiscountType("percent");
                                }
                            }
                        }
                        if (!lineItem.isNull("discount_amount")) {
                            String discountRateString = lineItem.getString("discount_amount");
                            if (!Validator.isEmpty(discountRateString)) {
                                BigDecimal discountRate = new BigDecimal(discountRateString);
                                if (receiptSaleItem.getDiscountValue() != null &&
                                        receiptSaleItem.getDiscountValue().compareTo(BigDecimal.ZERO) == 0 &&
                                        discountRate.compareTo(BigDecimal.ZERO) > 0) {
                                    receiptSaleItem.setDiscountAmount(new Money(discountRate));
                                    receiptSaleItem.setDiscountValue(discountRate);
                                    receiptSaleItem.setDiscountPercent(false);
                                    receiptSaleItem.setDiscountType("flat");
                                }
                            }
                        }
                        if (!lineItem.isNull("discount_total_amount")) {
                            receiptSaleItem.setDiscountTotalAmount(new Money(lineItem.getString("discount_total_amount")));
                        }
                        //check if options array has items.
                        if (!lineItem.isNull("options")) {
                            JSONArray optionsArray = lineItem.getJSONArray("options");
                            for (int j = 0; j < optionsArray.length(); j++) {
                                JSONObject singleSaleItemOption = (JSONObject) optionsArray.get(j);
                                ReceiptItemModifiers modifier = new ReceiptItemModifiers();
                                modifier.setId(singleSaleItemOption.optLong("id", -1));
                                modifier.setName(singleSaleItemOption.getString("name"));
                                if (!singleSaleItemOption.isNull("price")) {
                                    modifier.setPrice(new Money(singleSaleItemOption.getString("price")));
                                }
                                if (!singleSaleItemOption.isNull("total_amount")) {
                                    modifier.setTotalAmount(new Money(singleSaleItemOption.getString("total_amount")));
                                }
                                if (!singleSaleItemOption.isNull("service_fee_amount")) {
                                    modifier.setServiceFeeAmount(new Money(singleSaleItemOption.getString("service_fee_amount")));
                                }
                                if (!singleSaleItemOption.isNull("option_line_id")) {
                                    modifier.receiptLineItemId = singleSaleItemOption.getLong("option_line_id");
                                }
                                receiptSaleItem.addItemModifier(modifier);
                            }
                        }
                        transaction.addLineItem(receiptSaleItem);
                    }
                }

                // Discounts follow the same rules as the receipt-level section: key preference,
                // type handling, rate precedence and the amount rule.
                if (!theJSONObject.isNull("discount_lines") || !theJSONObject.isNull("cart_discounts")) {
                    String discountKey;

                    if (!theJSONObject.isNull("discount_lines")) {
                        discountKey = "discount_lines";
                    } else {
                        discountKey = "cart_discounts";
                    }

                    JSONArray discountLines = theJSONObject.getJSONArray(discountKey);

                    for (int i = 0; i < discountLines.length(); i++) {
                        JSONObject jSONObject = discountLines.getJSONObject(i);
                        ReceiptDiscount receiptDiscount = new ReceiptDiscount();


                        if (!jSONObject.isNull("id")) {
                            long id = jSONObject.getLong("id");
                            receiptDiscount.setId(id);
                            receiptDiscount.receiptLineItemId = id;
                        }
                        if (!TextUtils.isEmpty(jSONObject.getString("name"))) {
                            receiptDiscount.setName(jSONObject.getString("name"));
                        }
                        if (!jSONObject.isNull("type")) {
                            String couponType = jSONObject.getString("type");
                            if (!TextUtils.isEmpty(couponType) && !couponType.contains("null")) {
                                if (couponType.toLowerCase().contains("flat")) {
                                    receiptDiscount.setDiscountType(Discount.DiscountType.FLAT);
                                } else if (couponType.toLowerCase().contains("percent")) {
                                    receiptDiscount.setDiscountType(Discount.DiscountType.PERCENT);
                                } else if (couponType.toLowerCase().contains("lava")) {
                                    // Getting coupon discount for LAVA
                                    Coupon lavaCoupon = new Coupon();
                                    lavaCoupon.setBrand(MembershipBrand.LAVA);
                                    lavaCoupon.setValueType(MembershipValueType.FIXED);
                                    if (!jSONObject.isNull("transaction_id")) {
                                        lavaCoupon.setId(jSONObject.getString("transaction_id"));
                                    }
                                    if (!jSONObject.isNull("lava_id")) {
                                        lavaCoupon.setMembershipProfileId(jSONObject.getString("lava_id"));
                                    }
                                    receiptDiscount.setDiscountType(Discount.DiscountType.FLAT);

                                    // Populate the Coupon Name to LAVA Object
                                    if (receiptDiscount.isNameExists()) {
                                        lavaCoupon.setName(receiptDiscount.getName());
                                    }

                                    receiptDiscount.setCoupon(lavaCoupon);
                                }
                            }
                        }
                        // percentage and rate carry the same value; percentage takes precedence.
                        if (!jSONObject.isNull("percentage") && !TextUtils.isEmpty(jSONObject.getString("percentage"))) {
                            receiptDiscount.setDiscountRate(new BigDecimal(jSONObject.getString("percentage")));
                            if (receiptDiscount.getDiscountRate().compareTo(BigDecimal.ZERO) > 0) {
                                receiptDiscount.setDiscountType(Discount.DiscountType.PERCENT);
                            }
                        } else if (!jSONObject.isNull("rate") && !TextUtils.isEmpty(jSONObject.getString("rate"))) {
                            receiptDiscount.setDiscountRate((new BigDecimal(jSONObject.getString("rate"))));

                            if (receiptDiscount.getDiscountRate().compareTo(BigDecimal.ZERO) > 0) {
                                receiptDiscount.setDiscountType(Discount.DiscountType.PERCENT);
                            }
                        }
                        if (!jSONObject.isNull("amount") && !TextUtils.isEmpty(jSONObject.getString("amount"))) {
                            Money discountAmount = new Money(jSONObject.getString("amount"));
                            receiptDiscount.setAppliedDollarAmount(discountAmount);
                            if (!jSONObject.get("amount").equals(0)) {
                                // Discount amount is set when there is actual discount amount. Not applied amount
                                if (receiptDiscount.getDiscountType() == Discount.DiscountType.FLAT || (jSONObject.isNull("percentage") &&
                                        jSONObject.isNull("rate"))) {
                                    receiptDiscount.setDiscountAmount(discountAmount);
                                    receiptDiscount.setDiscountType(Discount.DiscountType.FLAT);
                                }
                            }
                            if (receiptDiscount.isCouponDiscount()) {
                                receiptDiscount.getCoupon().setValue(discountAmount);
                            }
                        }

                        if (!TextUtils.isEmpty(receiptDiscount.getName())) {
                            transaction.addReceiptDiscount(receiptDiscount);
                        }
                    }
                }
            } catch (Exception ex) {
                NABLog.e(TAG, ex);
            }
        }
    }

    /**
     * Copies EMV fields from a sale or pre-auth JSON onto the transaction; every key is optional
     * and only present ones are set.
     */
    @VisibleForTesting
    public void parseEmvSaleJSONObjectAndSetToCreditCardTransaction(ReceiptCCSaleAndPreAuthTransactionBase creditCardTxn,
                                                                     JSONObject aJSONObject) throws JSONException {
        if (!aJSONObject.isNull("application_id")) {
            creditCardTxn.setApplicationId(aJSONObject.getString("application_id"));
        }

        if (!aJSONObject.isNull("application_label")) {
            String appLabel = aJSONObject.getString("application_label");

            // A label is kept only when it has more than one character and does not start with the
            // NUL character; an empty, one-character or NUL-led label leaves the field unset.
            if (!appLabel.isEmpty()) {
                char firstCharacter = appLabel.charAt(0);

                if (appLabel.length() != 1 && firstCharacter != '\0') {
                    creditCardTxn.setApplicationLabel(appLabel);
                }
            }
        }

        if (!aJSONObject.isNull("cryptogram")) {
            creditCardTxn.setCryptogram(aJSONObject.getString("cryptogram"));
        }

        if (!aJSONObject.isNull("atc")) {
            creditCardTxn.setATCNumber(aJSONObject.getString("atc"));
        }

        if (!aJSONObject.isNull("record_number")) {
            creditCardTxn.setRecordNumber(aJSONObject.getString("record_number"));
        }

        if (!aJSONObject.isNull("batch_number")) {
            creditCardTxn.setBatchNumber(aJSONObject.getString("batch_number"));
        }

        if (!aJSONObject.isNull("tsi")) {
            creditCardTxn.setTSINumber(aJSONObject.getString("tsi"));
        }

        if (!aJSONObject.isNull("tvr")) {
            creditCardTxn.setTVRNumber(aJSONObject.getString("tvr"));
        }

        if (!aJSONObject.isNull("status_code")) {
            creditCardTxn.setEMVResponseCode(aJSONObject.getString("status_code"));
        }

        if (!aJSONObject.isNull("emv_data")) {
            creditCardTxn.setEmvData(aJSONObject.getString("emv_data"));
        }

        // bric_number is preferred; processor_reference_token fills the same field when it is
        // absent.
        if (!aJSONObject.isNull("bric_number")) {
            creditCardTxn.setBRICNumber(aJSONObject.getString("bric_number"));
        } else if (!aJSONObject.isNull("processor_reference_token")) {
            creditCardTxn.setBRICNumber(aJSONObject.getString("processor_reference_token"));
        }

        if (!aJSONObject.isNull("mid_key")) {
            creditCardTxn.setMIDKey(aJSONObject.getString("mid_key"));
        }
        if (!aJSONObject.isNull("validation_code")) {
            creditCardTxn.setValCode(aJSONObject.getString("validation_code"));
        }
        if (!aJSONObject.isNull("visa_rewards")) {
            creditCardTxn.setVisaRewards(aJSONObject.getString("visa_rewards"));
        }
    }

    /**
     * Keeps the value only when isNumeric accepts the text; null or other text clears the field to
     * null.
     */
    public void setPaPk(@Nullable String paPk) {
        if (paPk != null && StringExtKt.isNumeric(paPk)) {
            this.paPk = Integer.parseInt(paPk);
        } else {
            this.paPk = null;
        }
    }

    @Nullable
    public Integer getPaPk() {
        return this.paPk;
    }

    /**
     * Removes the first pre-auth whose id equals the given one; when none matches, the list is
     * left alone and an error is logged. Only the pre-auth list is searched.
     */
    public void removeCompletedPreauthSale(ReceiptPreAuthTransaction completedCheckout) {
        int index = -1;
        for (int i = 0; i < mPreAuthTransaction.size(); i++) {
            if (mPreAuthTransaction.get(i).getId().equals(completedCheckout.getId())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            mPreAuthTransaction.remove(index);
        } else {
            NABLog.e(TAG, "Tried to remove a pre-auth sale that's not on receipt");
        }
    }

    /**
     * The write order here is the parcel format: readFromParcel reads the same values in the same
     * order and types, so a field added or moved in one method must be added or moved in the
     * other. Most nulls become defaults: "0" or "0.00" for amounts, Long.MIN_VALUE for dates, 0
     * for coordinates and -1 for paPk.
     */
    @Override
    public void writeToParcel(Parcel theParcel, int writeFlags) {
        // Lists go first, in the order cash, credit card, pre-auth, ACH, discounts, items; each
        // element writes itself through its own Parcelable code.
        theParcel.writeTypedList(mCashTransactions);
        theParcel.writeTypedList(mCreditCardTransactions);
        theParcel.writeTypedList(mPreAuthTransaction);
        theParcel.writeTypedList(achTransactions);
        theParcel.writeTypedList(mReceiptLevelDiscounts);
        theParcel.writeTypedList(receiptItems);

        if (mOrderDiscountRate == null) {
            theParcel.writeString("0");
        } else {
            theParcel.writeString(mOrderDiscountRate.toPlainString());
        }

        // Long.MIN_VALUE marks a missing date; readFromParcel leaves the date null when it reads
        // it.
        if (mReceiptDate == null) {
            theParcel.writeLong(Long.MIN_VALUE);
        } else {
            theParcel.writeLong(mReceiptDate.getTime());
        }

        // Coordinates are written as primitive doubles, so null cannot be told apart from 0 on the
        // reading side.
        if (mLatitude == null) {
            theParcel.writeDouble(0);
        } else {
            theParcel.writeDouble(mLatitude);
        }

        if (mLongitude == null) {
            theParcel.writeDouble(0);
        } else {
            theParcel.writeDouble(mLongitude);
        }

        theParcel.writeLong(mId);

        if (mOrderDiscountAmount == null) {
            theParcel.writeString("0");
        } else {
            theParcel.writeString(mOrderDiscountAmount.toPlainString());
        }

        if (mReceiptTotal != null) {
            theParcel.writeString(mReceiptTotal.toPlainString());
        } else {
            theParcel.writeString("0");
        }

        if (mSubtotal != null) {
            theParcel.writeString(mSubtotal.toPlainString());
        } else {
            theParcel.writeString("0");
        }

        if (mTaxTotal != null) {
            theParcel.writeString(mTaxTotal.toPlainString());
        } else {
            theParcel.writeString("0");
        }

        if (mServiceFee != null) {
            theParcel.writeString(mServiceFee.toPlainString());
        } else {
            theParcel.writeString("0");
        }

        if (mTipTotal != null) {
            theParcel.writeString(mTipTotal.toPlainString());
        } else {
            theParcel.writeString("0");
        }

        if (mTotalDiscountAmount == null) {
            theParcel.writeString("0");
        } else {
            theParcel.writeString(mTotalDiscountAmount.toPlainString());
        }

        theParcel.writeString(mInvoiceNumber);
        // writeValue stores the Boolean with a type tag, so the reader uses readValue and casts
        // back.
        theParcel.writeValue(isCustomPreAuth);

        // These three amounts use "0.00" instead of "0" for null; both parse back to zero Money.
        if (mUnpaidAmount != null) {
            theParcel.writeString(mUnpaidAmount.toPlainString());
        } else {
            theParcel.writeString("0.00");
        }

        if (mTenderAmount != null) {
            theParcel.writeString(mTenderAmount.toPlainString());
        } else {
            theParcel.writeString("0.00");
        }

        theParcel.writeString(mInvoiceCustomerName);
        theParcel.writeString(mInvoiceEmail);
        theParcel.writeString(mInvoiceDueDate);
        theParcel.writeLong(mIdentifierId);
        theParcel.writeString(mIdentifierName);
        theParcel.writeString(mSoldBy);
        theParcel.writeString(mTicketName);
        theParcel.writeString(mTicketNote);
        theParcel.writeString(mTabLastFour);
        theParcel.writeString(mTabNetwork);
        theParcel.writeString(mTabTxnType);
        // Booleans are written as the text true or false and read back with Boolean.parseBoolean;
        // isQsr is the exception and uses ParcelCompat.
        theParcel.writeString(String.valueOf(mIsOfflineReceipt));

        if (mAvailableBalance != null) {
            theParcel.writeString(mAvailableBalance.toPlainString());
        } else {
            theParcel.writeString("0.00");
        }
        theParcel.writeString(String.valueOf(isIssueCredit));
        theParcel.writeString(String.valueOf(cdVersion));
        theParcel.writeString(String.valueOf(isInvoice));

        if (achSettledDate == null) {
            theParcel.writeLong(Long.MIN_VALUE);
        } else {
            theParcel.writeLong(achSettledDate.getTime());
        }

        theParcel.writeString(String.valueOf(isAchBatchOpen));
        theParcel.writeString(ticketOrderId);
        ParcelCompat.writeBoolean(theParcel, isQsr);
        theParcel.writeString(String.valueOf(cdActivated));

        // -1 marks a null paPk.
        theParcel.writeInt(this.paPk != null ? this.paPk : -1);

        theParcel.writeLong(this.soldByOverride);
        theParcel.writeString(this.soldByOverrideName);

        theParcel.writeString(orderType);
        theParcel.writeString(orderName);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Amounts that were null before writing come
     * back as zero Money, and coordinates come back as 0.0 rather than null.
     */
    private void readFromParcel(Parcel theParcel) {
        theParcel.readTypedList(mCashTransactions, ReceiptCashTransaction.CREATOR);
        theParcel.readTypedList(mCreditCardTransactions, ReceiptCreditCardTransaction.CREATOR);
        theParcel.readTypedList(mPreAuthTransaction, ReceiptPreAuthTransaction.CREATOR);
        theParcel.readTypedList(achTransactions, AchTransaction.CREATOR);
        theParcel.readTypedList(mReceiptLevelDiscounts, ReceiptDiscount.CREATOR);
        theParcel.readTypedList(receiptItems, ReceiptItem.CREATOR);
        // The writer replaces a null rate with "0", so this string has a value to parse.
        mOrderDiscountRate = new BigDecimal(theParcel.readString());

        long date = theParcel.readLong();
        if (date != Long.MIN_VALUE) {
            this.mReceiptDate = new Date(date);
        }
        mLatitude = theParcel.readDouble();
        mLongitude = theParcel.readDouble();
        mId = theParcel.readLong();
        mOrderDiscountAmount = new Money(theParcel.readString());
        mReceiptTotal = new Money(theParcel.readString());
        mSubtotal = new Money(theParcel.readString());
        mTaxTotal = new Money(theParcel.readString());
        mServiceFee = new Money(theParcel.readString());
        mTipTotal = new Money(theParcel.readString());
        mTotalDiscountAmount = new Money(theParcel.readString());
        mInvoiceNumber = theParcel.readString();
        // The cast unboxes the tagged Boolean written by writeValue.
        isCustomPreAuth = (Boolean) theParcel.readValue(null);

        // After the lists are read, each transaction and its nested void, refund or card sale is
        // pointed at this new receipt object.
        for (ReceiptCashTransaction tran : mCashTransactions) {
            tran.setReceipt(this);

            for (ReceiptTransaction refund : tran.getRefundTransactions()) {
                refund.setReceipt(this);
            }
        }

        for (ReceiptCreditCardTransaction tran : mCreditCardTransactions) {
            tran.setReceipt(this);

            // addVoid void must have a new receipt reference
            if (tran.getVoidTransaction() != null) {
                // For credit-card and ACH sales the refunds are relinked only when the sale has no
                // void.
                tran.getVoidTransaction().setReceipt(this);
            } else { // add new refund receipt reference
                for (ReceiptTransaction refund : tran.getRefundTransactions()) {
                    refund.setReceipt(this);
                }
            }
        }

        for (AchTransaction tran : achTransactions) {
            tran.setReceipt(this);

            if (tran.getVoidTransaction() != null) {
                tran.getVoidTransaction().setReceipt(this);
            }else { // add new refund receipt reference
                for (ReceiptTransaction refund : tran.getRefundTransactions()) {
                    refund.setReceipt(this);
                }
            }
        }

        // Pre-auths relink themselves and their card sale; their voids and refunds are not
        // relinked here.
        for (ReceiptPreAuthTransaction preauth : mPreAuthTransaction) {
            preauth.setReceipt(this);

            if (preauth.getCCTransaction() != null) {
                preauth.getCCTransaction().setReceipt(this);
            }
        }

        // The null branch covers a parcel with a null string here; the writer itself substitutes
        // "0.00".
        String unpaidAmount = theParcel.readString();
        if (unpaidAmount != null) {
            mUnpaidAmount = new Money((unpaidAmount));
        } else {
            mUnpaidAmount = new Money(0L);
        }

        String tenderAmount = theParcel.readString();
        if (tenderAmount != null) {
            mTenderAmount = new Money((tenderAmount));
        } else {
            mTenderAmount = new Money(0L);
        }


        mInvoiceCustomerName = theParcel.readString();
        mInvoiceEmail = theParcel.readString();
        mInvoiceDueDate = theParcel.readString();
        mIdentifierId = theParcel.readLong();
        mIdentifierName = theParcel.readString();
        mSoldBy = theParcel.readString();

        mTicketName = theParcel.readString();
        mTicketNote = theParcel.readString();
        mTabLastFour = theParcel.readString();
        mTabNetwork = theParcel.readString();
        mTabTxnType = theParcel.readString();
        mIsOfflineReceipt = Boolean.parseBoolean(theParcel.readString());
        mAvailableBalance = new Money(theParcel.readString());
        isIssueCredit = Boolean.parseBoolean(theParcel.readString());
        // cdVersion was written with String.valueOf, so parseInt gets plain integer text.
        cdVersion = Integer.parseInt(theParcel.readString());
        isInvoice = Boolean.parseBoolean(theParcel.readString());
        long ach = theParcel.readLong();
        if (ach != Long.MIN_VALUE) {
            this.achSettledDate = new Date(ach);
        }
        isAchBatchOpen = Boolean.parseBoolean(theParcel.readString());
        ticketOrderId = theParcel.readString();
        isQsr = ParcelCompat.readBoolean(theParcel);
        cdActivated = Boolean.parseBoolean(theParcel.readString());
        // Turns the -1 marker back into null.
        this.paPk = theParcel.readInt();
        if (this.paPk == -1) {
            this.paPk = null;
        }

        this.soldByOverride = theParcel.readLong();
        this.soldByOverrideName = theParcel.readString();

        this.orderType = theParcel.readString();
        this.orderName = theParcel.readString();
    }

    /**
     * Raw Creator used by the Parcelable machinery; createFromParcel goes through the Parcel
     * constructor, so the no-arg defaults are set before reading.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Receipt createFromParcel(Parcel theParcel) {

            return new Receipt(theParcel);
        }

        @Override
        public Receipt[] newArray(int arg0) {
            return new Receipt[arg0];
        }

    };

    public boolean isQsr() {
        return isQsr;
    }

    public void setQsr(boolean isQsr) {
        this.isQsr = isQsr;
    }

    public void setTicketOrderId(@Nullable String ticketOrderId) {
        this.ticketOrderId = ticketOrderId;
    }

    @Nullable
    public String getTicketOrderId() {
        return ticketOrderId;
    }

    public boolean isCdActivated() {
        return cdActivated;
    }

    public int getCdVersion() {
        return cdVersion;
    }

    /**
     * Object.clone makes a shallow copy: the clone shares the same lists, Money and Date objects
     * with the original, so a change made through one receipt's list is seen by the other.
     */
    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
